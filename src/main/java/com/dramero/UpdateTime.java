/*
 * Holds one user id and eight last-time markers kept as strings: depart, user, group, user
 * message, group message, my-device message, friend and black. Each marker has a plain setter and
 * a getter that turns an unset or null value into an empty string, so callers can pass the result
 * on without null checks. The user id getter does no such mapping.
 */
package com.dramero;

public class UpdateTime {

    /**
     * Unlike the time fields, this is returned as stored, so it can come back null.
     */
    private String userId;
    private String departLastTime;
    private String userLastTime;
    private String groupLastTime;
    private String userMessageLastTime;
    private String groupMessageLastTime;
    private String myDeviceMessageLastTime;
    private String friendLastTime;
    private String blackLastTime;


    public void setUserId(String userId){
        this.userId = userId;
    }

    public String getUserId(){
        return userId;
    }

    /**
     * Setters accept null; the matching getter then reads it back as "".
     */
    public void setDepartLastTime(String departLastTime){
        this.departLastTime = departLastTime;
    }

    public String getDepartLastTime(){
        // An empty string, not null, stands for a time never set; every time getter below keeps
        // this rule.
        if(null == departLastTime){
            return "";
        }
        return departLastTime;
    }

    public void setUserLastTime(String userLastTime){
        this.userLastTime = userLastTime;
    }

    public String getUserLastTime(){
        if(null == userLastTime){
            return "";
        }
        return userLastTime;
    }

    public void setGroupLastTime(String groupLastTime){
        this.groupLastTime = groupLastTime;
    }

    public String getGroupLastTime(){
        if(null == groupLastTime){
            return "";
        }
        return groupLastTime;
    }

    public void setUserMessageLastTime(String userMessageLastTime){
        this.userMessageLastTime = userMessageLastTime;
    }

    public String getUserMessageLastTime(){
        if(null == userMessageLastTime){
            return "";
        }
        return userMessageLastTime;
    }

    public void setGroupMessageLastTime(String groupMessageLastTime){
        this.groupMessageLastTime = groupMessageLastTime;
    }

    public String getGroupMessageLastTime(){
        if(null == groupMessageLastTime){
            return "";
        }
        return groupMessageLastTime;
    }

    public void setMyDeviceMessageLastTime(String myDeviceMessageLastTime){
        this.myDeviceMessageLastTime = myDeviceMessageLastTime;
    }

    public String getMyDeviceMessageLastTime(){
        if(null == myDeviceMessageLastTime){
            return "";
        }
        return myDeviceMessageLastTime;
    }

    public void setFriendLastTime(String friendLastTime){
        this.friendLastTime = friendLastTime;
    }

    public String getFriendLastTime(){
        if(null == friendLastTime){
            return "";
        }
        return friendLastTime;
    }

    public void setBlackLastTime(String blackLastTime){
        this.blackLastTime = blackLastTime;
    }

    public String getBlackLastTime(){
        // Because of this mapping, a time set to "" and a time never set read the same, so callers
        // cannot tell them apart.
        if(null == blackLastTime){
            return "";
        }
        return blackLastTime;
    }
}
