/*
 * Maps a status to the byte the server sends, for comparison with GroupDTO.getMemberStatus().
 */
package com.taltevo.rest.group;

/**
 * A member's status in a group, as the server codes it.
 */
public enum GroupMemberStatus {
    ACTIVE((byte) 1);

    private final byte code;

    GroupMemberStatus(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
