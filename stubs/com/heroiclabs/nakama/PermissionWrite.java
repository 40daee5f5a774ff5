// Small working replacement of the Nakama Java client's PermissionWrite, with the value the API takes.
package com.heroiclabs.nakama;

public enum PermissionWrite {
    OWNER_WRITE(1);

    final int value;

    PermissionWrite(int value) {
        this.value = value;
    }
}
