/*
 * Plain record of six values, two name strings and four ints for the user, shared and note ids
 * plus a status, each with a getter and a setter and no logic.
 */
package com.obvozo.anan.data;

public class ShareData {

    private String RealName;
    private String UserName;
    private int UserId;
    private int SharedId;
    private int NoteId;
    /**
     * Unset ints read back as 0 and unset names as null, so a Status of 0 cannot be told from one
     * never set.
     */
    private int Status;

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String RealName) {
        this.RealName = RealName;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int UserId) {
        this.UserId = UserId;
    }

    public int getSharedId() {
        return SharedId;
    }

    public void setSharedId(int SharedId) {
        this.SharedId = SharedId;
    }

    public int getNoteId() {
        return NoteId;
    }

    public void setNoteId(int NoteId) {
        this.NoteId = NoteId;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }
}
