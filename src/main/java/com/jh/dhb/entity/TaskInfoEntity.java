/*
 * Holds one task record that the app both stores in a local xUtils DbUtils table keyed by taskId
 * and passes between Android components as a Parcelable. Plain fields become table columns, while
 * the image list, the accept records and the badge view are marked @Transient and live only in
 * memory. writeToParcel and CREATOR handle the same fields in the same fixed sequence, so the two
 * must always be edited together. Getters and setters do no checking or copying, so lists and the
 * badge view are shared by reference with whoever passed them in.
 */
package com.jh.dhb.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jh.dhb.utils.BadgeView;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.ArrayList;

@Table(name = "dhb_task_info")
public class TaskInfoEntity implements Parcelable {
    /**
     * taskId is the table's primary key column, so two entities with the same taskId map to the
     * same row.
     */
    @Id(column = "taskId")
    private String taskId;
    private String fromUserName;//昵称
    private String fromUserAccount;//用户账号
    private String fromUserId;//用户id
    private String fromUserHeadPhotoUrl;//头像地址
    /**
     * newMsgCount is stored in the table but is not written to the parcel, so a copy rebuilt by
     * CREATOR always has 0 here.
     */
    private int newMsgCount;
    private int taskType;//任务类型
    private String taskdetail;//内容
    private String taskAdress;//任务地址
    private double latitude;//纬度
    private double longitude;//经度
    /**
     * distance is held as a ready-made string and is never derived here from latitude and
     * longitude; whoever sets it chooses its units and format.
     */
    private String distance;//离我的距离
    private int numberOfTask;//接任务数量
    private int totalNumberOfTask;//任务总数量
    private int offerType;//给予积分类型   0：无；1：金币；2：积分
    private int offerGoldCoinCount;//给予金币数量
    private int offerPointsCount;//给予积分数量
    private String startTime;//开始时间
    private String endTime;//结束时间
    private String createTime;//创建时间
    private int taskStatus;//任务状态
    private String acceptTime;//接任务时间
    private String acceptUserId;//接受者id
    private int acceptStatus;//接受者状态
    /**
     * Transient fields are skipped by the database layer, so images and accept records read back
     * from the table are null until set, although they do travel through the parcel.
     */
    @Transient
    private ArrayList<ImageInfo> imageInfoList;
    @Transient
    private ArrayList<AcceptTaskEntity> acceptTaskRecord;//接任务记录
    private String countyName;//市县名称
    private String startTimeWeek;//开始时间是一周的第几天(星期一)
    private String endTimeWeek;//结束时间是一周的第几天(星期一)
    private String phoneNum;//电话号码
    private String trueName;//真实名称
    /**
     * The badge view is a UI object that is neither stored in the table nor written to the parcel,
     * so it exists only on the instance where it was set.
     */
    @Transient
    private BadgeView badgeView;//提示圆点

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromUserAccount() {
        return fromUserAccount;
    }

    public void setFromUserAccount(String fromUserAccount) {
        this.fromUserAccount = fromUserAccount;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserHeadPhotoUrl() {
        return fromUserHeadPhotoUrl;
    }

    public void setFromUserHeadPhotoUrl(String fromUserHeadPhotoUrl) {
        this.fromUserHeadPhotoUrl = fromUserHeadPhotoUrl;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public String getTaskdetail() {
        return taskdetail;
    }

    public void setTaskdetail(String taskdetail) {
        this.taskdetail = taskdetail;
    }

    public String getTaskAdress() {
        return taskAdress;
    }

    public void setTaskAdress(String taskAdress) {
        this.taskAdress = taskAdress;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getNumberOfTask() {
        return numberOfTask;
    }

    public void setNumberOfTask(int numberOfTask) {
        this.numberOfTask = numberOfTask;
    }

    public int getTotalNumberOfTask() {
        return totalNumberOfTask;
    }

    public void setTotalNumberOfTask(int totalNumberOfTask) {
        this.totalNumberOfTask = totalNumberOfTask;
    }

    public int getOfferType() {
        return offerType;
    }

    public void setOfferType(int offerType) {
        this.offerType = offerType;
    }

    public int getOfferGoldCoinCount() {
        return offerGoldCoinCount;
    }

    public void setOfferGoldCoinCount(int offerGoldCoinCount) {
        this.offerGoldCoinCount = offerGoldCoinCount;
    }

    public int getOfferPointsCount() {
        return offerPointsCount;
    }

    public void setOfferPointsCount(int offerPointsCount) {
        this.offerPointsCount = offerPointsCount;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
    }

    public String getAcceptUserId() {
        return acceptUserId;
    }

    public void setAcceptUserId(String acceptUserId) {
        this.acceptUserId = acceptUserId;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public ArrayList<ImageInfo> getImageInfoList() {
        return imageInfoList;
    }

    /**
     * The list is kept by reference, so later changes the caller makes to it show up in this
     * entity and in what writeToParcel writes.
     */
    public void setImageInfoList(ArrayList<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
    }

    public ArrayList<AcceptTaskEntity> getAcceptTaskRecord() {
        return acceptTaskRecord;
    }

    public void setAcceptTaskRecord(ArrayList<AcceptTaskEntity> acceptTaskRecord) {
        this.acceptTaskRecord = acceptTaskRecord;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public String getStartTimeWeek() {
        return startTimeWeek;
    }

    public void setStartTimeWeek(String startTimeWeek) {
        this.startTimeWeek = startTimeWeek;
    }

    public String getEndTimeWeek() {
        return endTimeWeek;
    }

    public void setEndTimeWeek(String endTimeWeek) {
        this.endTimeWeek = endTimeWeek;
    }

    public int getNewMsgCount() {
        return newMsgCount;
    }

    public void setNewMsgCount(int newMsgCount) {
        this.newMsgCount = newMsgCount;
    }

    public int getAcceptStatus() {
        return acceptStatus;
    }

    public void setAcceptStatus(int acceptStatus) {
        this.acceptStatus = acceptStatus;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public BadgeView getBadgeView() {
        return badgeView;
    }

    public void setBadgeView(BadgeView badgeView) {
        this.badgeView = badgeView;
    }

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field except newMsgCount and badgeView, and ignores the flags argument.
     * createFromParcel reads the values back strictly by position, so adding, removing or
     * reordering one write without the matching read shifts every later value. For example, an
     * extra int written before taskType would make taskType read that int and every following
     * field read the value meant for the one before it.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(taskId);
        parcel.writeString(fromUserName);
        parcel.writeString(fromUserAccount);
        parcel.writeString(fromUserId);
        parcel.writeString(fromUserHeadPhotoUrl);
        parcel.writeInt(taskType);
        parcel.writeString(taskdetail);
        parcel.writeString(taskAdress);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeInt(numberOfTask);
        parcel.writeInt(totalNumberOfTask);
        parcel.writeInt(offerType);
        parcel.writeInt(offerGoldCoinCount);
        parcel.writeInt(offerPointsCount);
        parcel.writeString(startTime);
        parcel.writeString(endTime);
        parcel.writeString(createTime);
        parcel.writeInt(taskStatus);
        parcel.writeString(acceptTime);
        parcel.writeString(acceptUserId);
        parcel.writeString(distance);
        // writeList writes each element with writeValue, so ImageInfo and AcceptTaskEntity
        // elements must be types a Parcel can write, such as Parcelable or Serializable.
        parcel.writeList(imageInfoList);
        parcel.writeList(acceptTaskRecord);
        parcel.writeString(countyName);
        parcel.writeString(startTimeWeek);
        parcel.writeString(endTimeWeek);
        parcel.writeInt(acceptStatus);
        // trueName is written before phoneNum, the reverse of their declaration order. The reader
        // mirrors this, so changing only one side swaps the two strings.
        parcel.writeString(trueName);
        parcel.writeString(phoneNum);
    }

    /**
     * Android looks up this static field by name to rebuild instances, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<TaskInfoEntity> CREATOR = new Creator<TaskInfoEntity>() {
        @Override
        public TaskInfoEntity createFromParcel(Parcel parcel) {
            // Starts from the implicit no-argument constructor and assigns fields directly rather
            // than through the setters.
            TaskInfoEntity taskEntity = new TaskInfoEntity();
            taskEntity.taskId = parcel.readString();
            taskEntity.fromUserName = parcel.readString();
            taskEntity.fromUserAccount = parcel.readString();
            taskEntity.fromUserId = parcel.readString();
            taskEntity.fromUserHeadPhotoUrl = parcel.readString();
            taskEntity.taskType = parcel.readInt();
            taskEntity.taskdetail = parcel.readString();
            taskEntity.taskAdress = parcel.readString();
            taskEntity.latitude = parcel.readDouble();
            taskEntity.longitude = parcel.readDouble();
            taskEntity.numberOfTask = parcel.readInt();
            taskEntity.totalNumberOfTask = parcel.readInt();
            taskEntity.offerType = parcel.readInt();
            taskEntity.offerGoldCoinCount = parcel.readInt();
            taskEntity.offerPointsCount = parcel.readInt();
            taskEntity.startTime = parcel.readString();
            taskEntity.endTime = parcel.readString();
            taskEntity.createTime = parcel.readString();
            taskEntity.taskStatus = parcel.readInt();
            taskEntity.acceptTime = parcel.readString();
            taskEntity.acceptUserId = parcel.readString();
            taskEntity.distance = parcel.readString();
            // A fresh list is allocated before each readList because readList appends into the
            // list it is given. As a result both lists are non-null after unparceling, even if
            // they were null when written. Each element type's class loader is passed so its
            // elements can be resolved.
            taskEntity.imageInfoList = new ArrayList<ImageInfo>();
            parcel.readList(taskEntity.imageInfoList, ImageInfo.class.getClassLoader());
            taskEntity.acceptTaskRecord = new ArrayList<AcceptTaskEntity>();
            parcel.readList(taskEntity.acceptTaskRecord, AcceptTaskEntity.class.getClassLoader());
            taskEntity.countyName = parcel.readString();
            taskEntity.startTimeWeek = parcel.readString();
            taskEntity.endTimeWeek = parcel.readString();
            taskEntity.acceptStatus = parcel.readInt();
            taskEntity.trueName = parcel.readString();
            taskEntity.phoneNum = parcel.readString();
            return taskEntity;
        }

        // Only allocates an array of the requested size filled with nulls, which Android uses when
        // unparceling arrays of this type.
        @Override
        public TaskInfoEntity[] newArray(int i) {
            return new TaskInfoEntity[i];
        }
    };
}
