// Small working replacement of the Nakama Java client (no registry here serves it): the members that
// RRNakama calls, over Nakama's HTTP API (see DefaultClient).
package com.heroiclabs.nakama;

import com.google.common.util.concurrent.ListenableFuture;
import com.heroiclabs.nakama.api.Rpc;
import com.heroiclabs.nakama.api.StorageObjectAcks;
import com.heroiclabs.nakama.api.StorageObjects;

public interface Client {
    ListenableFuture<Rpc> rpc(Session session, String id, String payload);

    ListenableFuture<StorageObjectAcks> writeStorageObjects(Session session, StorageObjectWrite... objects);

    ListenableFuture<StorageObjects> readStorageObjects(Session session, StorageObjectId... objectIds);
}
