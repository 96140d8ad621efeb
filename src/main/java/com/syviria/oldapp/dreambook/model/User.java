/*
 * Holds one user row as plain fields with no checks or derived values. Most fields have a getter
 * and a setter, but isperExists and userBackCode can only be set, and type can only be read, so it
 * stays UN_KNOW within this class. ARUtil fetches the signed-in row through
 * MXRDBManager.getUserIfExist, changes its coin fields and writes it back with updateUser.
 */
package com.syviria.oldapp.dreambook.model;

import com.syviria.oldapp.dreambook.constant.MXRConstant;

/**
 * A user as the local database keeps it (MXRDBManager's user table) and the login fills it.
 */
public class User {

    /** the backend's user id; 0 is the visitor */
    private int userID;
    /**
     * name and fullName are separate fields, and neither is derived from the other.
     */
    private String name;
    private String fullName;
    /** the phone number or e-mail the user logged in with */
    private String account;
    /**
     * An int code held apart from the enum in type; nothing here keeps the two in step.
     */
    private int accountType;
    /** 0 phone or e-mail, 1 QQ, 2 Weibo, 5 WeChat */
    private int accountSource;
    /**
     * A path string stored as given; nothing here checks that the file exists.
     */
    private String imagePath;
    /** 0 girl, 1 boy */
    private int gender;
    /**
     * Age and grade are kept as strings, not numbers.
     */
    private String age;
    private String grade;
    private String bindPhone;
    /**
     * An int flag beside the bindPhone string; setting one does not change the other.
     */
    private int isBindPhone;
    /**
     * Kept apart from account, which may itself hold an e-mail.
     */
    private String email;
    /** 1: may read its presses' books (userPressIds) */
    private int userAuthority;
    private String userPressIds;
    /** coins */
    private int hotPointCount;
    /** coins earned here and not yet sent to the backend */
    private int deltaHotPointCount;
    /**
     * School, class and region ids are strings, stored as given.
     */
    private String schoolID;
    private String classID;
    private String provinceID;
    private String cityID;
    private String areaID;
    private String deviceId;
    /** the row that the app runs as */
    private boolean login;
    /** 1 when the user logged in, 0 for the visitor */
    private int isRealLogin;
    /** the backend knew the user before this login */
    private boolean exists;
    /**
     * Can only be set; no getter in this class reads it back.
     */
    private int isperExists;
    private int userBackCode;
    private MXRConstant.ACCOUNT_TYPE type = MXRConstant.ACCOUNT_TYPE.UN_KNOW;

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getAccountSource() {
        return accountSource;
    }

    public void setAccountSource(int accountSource) {
        this.accountSource = accountSource;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public int getIsBindPhone() {
        return isBindPhone;
    }

    public void setIsBindPhone(int isBindPhone) {
        this.isBindPhone = isBindPhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getUserAuthority() {
        return userAuthority;
    }

    public void setUserAuthority(int userAuthority) {
        this.userAuthority = userAuthority;
    }

    public String getUserPressIds() {
        return userPressIds;
    }

    public void setUserPressIds(String userPressIds) {
        this.userPressIds = userPressIds;
    }

    public int getHotPointCount() {
        return hotPointCount;
    }

    /**
     * Overwrites the count without touching deltaHotPointCount. Coins that must still be sent to
     * the backend go through ARUtil.addCoinToUser, which updates both fields.
     */
    public void setHotPointCount(int hotPointCount) {
        this.hotPointCount = hotPointCount;
    }

    public int getDeltaHotPointCount() {
        return deltaHotPointCount;
    }

    /**
     * Replaces the delta outright with no range check, so a negative value is kept as given.
     */
    public void setDeltaHotPointCount(int deltaHotPointCount) {
        this.deltaHotPointCount = deltaHotPointCount;
    }

    public String getSchoolID() {
        return schoolID;
    }

    public void setSchoolID(String schoolID) {
        this.schoolID = schoolID;
    }

    public String getClassID() {
        return classID;
    }

    public void setClassID(String classID) {
        this.classID = classID;
    }

    public String getProvinceID() {
        return provinceID;
    }

    public void setProvinceID(String provinceID) {
        this.provinceID = provinceID;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getAreaID() {
        return areaID;
    }

    public void setAreaID(String areaID) {
        this.areaID = areaID;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isLogin() {
        return login;
    }

    /**
     * Changes only this object; the stored row changes only when the object is written back.
     */
    public void setLogin(boolean login) {
        this.login = login;
    }

    public int getIsRealLogin() {
        return isRealLogin;
    }

    public void setIsRealLogin(int isRealLogin) {
        this.isRealLogin = isRealLogin;
    }

    public boolean isExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public void setIsperExists(int isperExists) {
        this.isperExists = isperExists;
    }

    public void setUserBackCode(int userBackCode) {
        this.userBackCode = userBackCode;
    }

    public MXRConstant.ACCOUNT_TYPE getType() {
        return type;
    }
}
