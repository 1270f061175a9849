/*
 * Filled by Gson. memberStatus is a boxed Byte, so unboxing it for a comparison throws when it is
 * null.
 */
package com.taltevo.rest.group;

/**
 * A group as the server gives it, with the caller's membership status (a GroupMemberStatus code,
 * null when the caller is no member).
 */
public class GroupDTO {

    private Long id;

    private Byte memberStatus;

    public Long getId() {
        return id;
    }

    public Byte getMemberStatus() {
        return memberStatus;
    }
}
