/*
 * Becomes the JSON body through Gson; an unset groupId is left out.
 */
package com.taltevo.rest.group;

/**
 * The body of group/get.
 */
public class GetGroupCommand {

    private Long groupId;

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
