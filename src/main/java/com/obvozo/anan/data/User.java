/*
 * Holds one user's profile as twenty-two fields: two ints, UserId and UserType, and twenty
 * strings, each read and written through a plain getter and setter. Nothing is computed, converted
 * or checked, and values come back exactly as stored. The fields have package access, so other
 * classes in this package can reach them without going through the accessors.
 */
package com.obvozo.anan.data;

public class User {
    /**
     * UserId and UserType default to 0, so a fresh object reports user 0 until setUserId is
     * called.
     */
    int UserId;
    String UserName;
    String RealName;
    String NickName;
    String SignSeal;
    String Sex;
    /**
     * Years is a string, so any numeric use of it needs parsing by the caller.
     */
    String Years;
    String Organization;
    String Province;
    String City;
    String Address;
    /**
     * Coordinates are strings; map or distance code must parse both, and either may be null when
     * not set.
     */
    String Longitude;
    String Latitude;
    int UserType;
    String HeadImg;
    String Background;
    String CreateDate;
    /**
     * Password is stored and returned exactly as given; this class neither transforms nor masks
     * it.
     */
    String Password;
    /**
     * Shareds and Volunteers are single strings, not lists; any separator or format inside them is
     * up to the code that writes them.
     */
    String Shareds;
    String Volunteers;
    /**
     * IsDeleted is text rather than a boolean, so any check against it is a string comparison and
     * must handle null.
     */
    String IsDeleted;
    /**
     * CreateDate and AddDate are both free-form strings, and nothing here ties one to the other.
     */
    String AddDate;

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int UserId) {
        this.UserId = UserId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String RealName) {
        this.RealName = RealName;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String NickName) {
        this.NickName = NickName;
    }

    public String getSignSeal() {
        return SignSeal;
    }

    public void setSignSeal(String SignSeal) {
        this.SignSeal = SignSeal;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String Sex) {
        this.Sex = Sex;
    }

    public String getYears() {
        return Years;
    }

    public void setYears(String Years) {
        this.Years = Years;
    }

    public String getOrganization() {
        return Organization;
    }

    public void setOrganization(String Organization) {
        this.Organization = Organization;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String Province) {
        this.Province = Province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String Longitude) {
        this.Longitude = Longitude;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String Latitude) {
        this.Latitude = Latitude;
    }

    public int getUserType() {
        return UserType;
    }

    public void setUserType(int UserType) {
        this.UserType = UserType;
    }

    public String getHeadImg() {
        return HeadImg;
    }

    public void setHeadImg(String HeadImg) {
        this.HeadImg = HeadImg;
    }

    public String getBackground() {
        return Background;
    }

    public void setBackground(String Background) {
        this.Background = Background;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String CreateDate) {
        this.CreateDate = CreateDate;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String Password) {
        this.Password = Password;
    }

    public String getShareds() {
        return Shareds;
    }

    public void setShareds(String Shareds) {
        this.Shareds = Shareds;
    }

    public String getVolunteers() {
        return Volunteers;
    }

    public void setVolunteers(String Volunteers) {
        this.Volunteers = Volunteers;
    }

    public String getIsDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(String IsDeleted) {
        this.IsDeleted = IsDeleted;
    }

    public String getAddDate() {
        return AddDate;
    }

    public void setAddDate(String AddDate) {
        this.AddDate = AddDate;
    }
}
