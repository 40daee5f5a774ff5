// Small working replacement of the Nakama Java client's PermissionRead, with the value the API takes.
package com.heroiclabs.nakama;

public enum PermissionRead {
    OWNER_READ(1);

    final int value;

    PermissionRead(int value) {
        this.value = value;
    }
}
