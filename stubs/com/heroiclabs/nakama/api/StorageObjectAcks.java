// Small working replacement of the Nakama API's StorageObjectAcks message: a write's acknowledgement.
package com.heroiclabs.nakama.api;

public class StorageObjectAcks {
}
