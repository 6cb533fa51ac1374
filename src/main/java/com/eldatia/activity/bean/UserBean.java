/*
 * Holds one user's login values and profile fields as a serializable bean with plain getters and
 * setters and no checks. Nothing is derived or validated: each getter returns exactly what was
 * last set or filled in when the bean was read from the server's user-info data.
 */
package com.eldatia.activity.bean;

/** The logged-in user: afinal entity (login data) and Gson bean of /user/getUserInfo "data". */
public class UserBean implements java.io.Serializable {
    private int id;
    private String phoneNumber;
    private String password;
    private String token;
    private String pwdStatus;
    private int downloadLastMusic;
    /**
     * Text profile fields start as empty strings, so a bean built or read without them returns
     * empty text rather than null.
     */
    private String nickName = "";
    private String headImg = "";
    /**
     * sex, height and weight are plain ints that stay 0 until set; this class gives them no unit
     * or code meaning.
     */
    private int sex;
    private String birthday = "";
    private int height;
    private int weight;
    private String bloodType = "";
    private String location = "";

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getPwdStatus() { return pwdStatus; }
    public void setPwdStatus(String pwdStatus) { this.pwdStatus = pwdStatus; }
    public int getDownloadLastMusic() { return downloadLastMusic; }
    public void setDownloadLastMusic(int downloadLastMusic) { this.downloadLastMusic = downloadLastMusic; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getHeadImg() { return headImg; }
    public void setHeadImg(String headImg) { this.headImg = headImg; }
    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getWeight() { return weight; }
    public void setWeight(int weight) { this.weight = weight; }
    public String getBloodType() { return bloodType; }
    public void setBloodType(String bloodType) { this.bloodType = bloodType; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
}
