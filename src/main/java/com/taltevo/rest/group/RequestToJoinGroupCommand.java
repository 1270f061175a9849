/*
 * Both ids are boxed, so Gson leaves an unset one out of the JSON body instead of sending 0.
 */
package com.taltevo.rest.group;

/**
 * The body of group/requestToJoinGroupByQRCode: the group and who invited the caller.
 */
public class RequestToJoinGroupCommand {

    private Long groupId;

    private Long inviterId;

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setInviterId(Long inviterId) {
        this.inviterId = inviterId;
    }
}
