/*
 * Holds one app record with display fields, task and money data, and a download state tracked
 * locally. Most members are plain fields behind getters and setters. The description is the
 * exception: it is stored raw and turned from escaped markup into plain text on each read, through
 * docleanResult and Android's Html parser. The class implements Serializable with a fixed
 * serialVersionUID, and its clear override leaves every field as it is.
 */
package com.fenvanor.redpacket.entity;

import android.text.Html;
import android.text.Spanned;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppEntity extends EntityModel implements Serializable {

    static final long serialVersionUID = 86L;
    private long appid;
    private String langmark;
    private String name;
    private String packagename;
    private int appkey;
    private String appimg;
    private String installurl;
    private String version;
    private String versioncode;
    private String ord;
    private String ord2;
    private String platform;
    private String onlinecount;
    private String type;
    private String cateids;
    private String size;
    private String status;
    private String isfree;
    private String isrecommend;
    private String description;
    private Integer apksize;
    private Integer uptime;
    private Integer isnew;
    private String thumbimage;
    private String largeimage;
    private String playurl;
    private String nowTask;
    private String nowMoney;
    /**
     * The setter takes an ArrayList while the getter returns it typed as a List.
     */
    private ArrayList<TaskEntity> taskList;
    private float money;

    private float installnum;

    /**
     * Returns the ArrayList field typed as a List. The setter takes an ArrayList, so callers must
     * build one to set the field.
     */
    public List<Float> getTaskMoney() {
        return taskMoney;
    }

    public void setTaskMoney(ArrayList<Float> taskMoney) {
        this.taskMoney = taskMoney;
    }

    public float getInstallnum() {
        return installnum;
    }

    public void setInstallnum(float installnum) {
        this.installnum = installnum;
    }

    private ArrayList<Float> taskMoney;
    // 自用变量
    private int updateState;
    /**
     * Same codes and values as the download states in AppDetailEntity. Keep both sets in step when
     * either one changes.
     */
    public static final int UPDATE_STATE_INIT = 500;
    public static final int UPDATE_STATE_WAITING = 501;
    public static final int UPDATE_STATE_DOWNLOADING = 502;
    public static final int UPDATE_STATE_DOWNLOAD_PAUSE = 503;
    public static final int UPDATE_STATE_DOWNLOADED = 504;
    public static final int UPDATE_STATE_INSTALLED = 505;
    public static final int UPDATE_STATE_ERROR = 507;

    public static final int STATE_DELETED = 3;

    /**
     * Starts as a fixed Chinese label until a category is set.
     */
    private String category = "棋牌";

    private int likeOrhate;

    public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}




	public int getIsMineGame() {
		return isMineGame;
	}

	private int isMineGame;

	public int getIsDownloaded() {
		return isDownloaded;
	}

	public void setIsDownloaded(int isDownloaded) {
		this.isDownloaded = isDownloaded;
	}

	public void setIsMineGame(int isMineGame) {
		this.isMineGame = isMineGame;
	}

	private int isDownloaded;

	public List<TaskEntity> getTaskList() {
		return taskList;
	}

	public void setTaskList(ArrayList<TaskEntity> taskList) {
		this.taskList = taskList;
	}

	public boolean isHasVirus() {
        return hasVirus;
    }

    public void setHasVirus(boolean hasVirus) {
        this.hasVirus = hasVirus;
    }

    public boolean isHasAd() {
        return hasAd;
    }

    public void setHasAd(boolean hasAd) {
        this.hasAd = hasAd;
    }

    /**
     * These flags are booleans here, while AppDetailEntity stores the matching values as 0/1 ints.
     */
    private boolean hasVirus;
    private boolean hasAd;
    private boolean isPrivate;

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public boolean isAuthority() {
        return isAuthority;
    }

    public void setAuthority(boolean authority) {
        isAuthority = authority;
    }

    private boolean isAuthority;
    /**
     * Stored as a primitive int. The Integer getter and setter further down box and unbox it, next
     * to a separate int setter.
     */
    private int ishot;

    public void setIshot(int ishot) {
        this.ishot = ishot;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getLikeOrhate() {
        return likeOrhate;
    }

    public void setLikeOrhate(int likeOrhate) {
        this.likeOrhate = likeOrhate;
    }

    public int getUpdateState() {
        return updateState;
    }

    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    public String getPlayurl() {
        return playurl;
    }

    public void setPlayurl(String playurl) {
        this.playurl = playurl;
    }

    public Integer getUptime() {
        return uptime;
    }

    public void setUptime(Integer uptime) {
        this.uptime = uptime;
    }

    public Integer getIshot() {
        return ishot;
    }

    public void setIshot(Integer ishot) {
        this.ishot = ishot;
    }

    public Integer getIsnew() {
        return isnew;
    }

    public void setIsnew(Integer isnew) {
        this.isnew = isnew;
    }

    public String getThumbimage() {
        return thumbimage;
    }

    public void setThumbimage(String thumbimage) {
        this.thumbimage = thumbimage;
    }

    public String getLargeimage() {
        return largeimage;
    }

    public void setLargeimage(String largeimage) {
        this.largeimage = largeimage;
    }

    public long getAppid() {
        return appid;
    }

    public void setAppid(long appid) {
        this.appid = appid;
    }

    public String getLangmark() {
        return langmark;
    }

    public void setLangmark(String langmark) {
        this.langmark = langmark;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAppkey() {
        return appkey;
    }

    public void setAppkey(int appkey) {
        this.appkey = appkey;
    }

    public String getAppimg() {
        return appimg;
    }

    public void setAppimg(String appimg) {
        this.appimg = appimg;
    }

    public String getInstallurl() {
        return installurl;
    }

    public void setInstallurl(String installurl) {
        this.installurl = installurl;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(String versioncode) {
        this.versioncode = versioncode;
    }

    public String getOrd() {
        return ord;
    }

    public void setOrd(String ord) {
        this.ord = ord;
    }

    public String getOrd2() {
        return ord2;
    }

    public void setOrd2(String ord2) {
        this.ord2 = ord2;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getOnlinecount() {
        return onlinecount;
    }

    public void setOnlinecount(String onlinecount) {
        this.onlinecount = onlinecount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCateids() {
        return cateids;
    }

    public void setCateids(String cateids) {
        this.cateids = cateids;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsfree() {
        return isfree;
    }

    public void setIsfree(String isfree) {
        this.isfree = isfree;
    }

    public String getIsrecommend() {
        return isrecommend;
    }

    public void setIsrecommend(String isrecommend) {
        this.isrecommend = isrecommend;
    }

    /**
     * The raw text is kept as set and cleaned on every read; a missing description reads as null.
     */
    public String getDescription() {
        return description == null ? null : docleanResult(description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getApksize() {
        return apksize;
    }

    public void setApksize(Integer apksize) {
        this.apksize = apksize;
    }

    /**
     * Turns line-break markers into <br/> and #lt/#gt into angle brackets, then passes the result
     * to Html.fromHtml and trims it. The first pattern matches the literal text /n. The second is
     * a regex for one or more backslashes followed by n. For example, the raw text a, backslash,
     * n, b becomes a<br/>b and then a, newline, b. Likewise #ltb#gtHi#lt/b#gt becomes <b>Hi</b>,
     * and only Hi is left.
     */
    private String docleanResult(String str) {
        str = str.replaceAll("/n", "<br/>");
        str = str.replaceAll("\\\\+n", "<br/>");
        str = str.replaceAll("#lt", "<");
        str = str.replaceAll("#gt", ">");
        // fromHtml drops the tags and turns each <br/> into a line break. trim then removes
        // whitespace and breaks at both ends.
        Spanned spanned = Html.fromHtml(str);
        return spanned.toString().trim();
    }

    public String getNowTask() {
        return nowTask;
    }

    public void setNowTask(String nowTask) {
        this.nowTask = nowTask;
    }

    public String getNowMoney() {
        return nowMoney;
    }

    public void setNowMoney(String nowMoney) {
        this.nowMoney = nowMoney;
    }

    /**
     * Intentionally empty, so clearing an AppEntity keeps every field.
     */
    @Override
    public void clear() {
    }

}
