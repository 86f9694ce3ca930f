/*
 * Turns JSON into the app's entity classes, using fixed key names with org.json objects, plus one
 * generic reflection mapper and one fastjson-based mapper. Most methods create a new entity, copy
 * snake_case keys into it through setters and return it. The task list parser loops over an array
 * and calls the image parser for each task's nested image array. The mappers share no state and
 * can be called in any order. In the fixed-key mappers every key read must be present, because
 * org.json throws JSONException for an absent key, and that exception is passed to the caller.
 */
package com.jh.dhb.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.jh.dhb.entity.AcceptTaskEntity;
import com.jh.dhb.entity.AddressInfo;
import com.jh.dhb.entity.AreaEntity;
import com.jh.dhb.entity.ChatTaskMsgEntity;
import com.jh.dhb.entity.CustomerInfo;
import com.jh.dhb.entity.FriendEntity;
import com.jh.dhb.entity.ImageInfo;
import com.jh.dhb.entity.NewMsgCountEntity;
import com.jh.dhb.entity.SchoolEntity;
import com.jh.dhb.entity.TaskInfoEntity;
import com.jh.dhb.entity.TaskNewMsgCountEntity;
import com.jh.dhb.entity.UserInfo;
import com.jh.dhb.entity.nearby.BbxLabelEntity;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
	/**
	 * json解析成JavaBean 类中的字段名称要与json串字段名称一致。首字母要大写。
	 * @param jsonObject
	 * @param clazz
	 * @return
	 */
	public static <T extends Object> T parseJson2Bean(JSONObject jsonObject,Class<T> clazz) throws Exception
	{
		 T object=null;
		 // getFields returns only public fields, inherited ones included, so non-public fields are
		 // never filled.
		 Field[] fields=clazz.getFields();
		 try {
			// Needs a no-argument constructor that newInstance can reach.
			object=clazz.newInstance();
		 } catch (Exception e) {
			e.printStackTrace();
		 }
		for(int i=0;i<fields.length;i++) {
			String name=fields[i].getName();
		    try {
		    	// The JSON key is the field name with its first letter upper-cased: a field
		    	// userName is looked up as UserName, and resultCode as ResultCode.
		    	String  jsonFieldName= name.replaceFirst(name.substring(0,1), name.substring(0,1).toUpperCase());
		    	// Keys absent from the object are skipped, leaving the field at whatever the
		    	// constructor set.
		    	if(jsonObject.has(jsonFieldName))
		    	{
		    		// Only the key ResultCode is read as an int and every other matched key is
		    		// given as a String, so a matched field of any other type makes set throw; the
		    		// catch below prints that and moves on to the next field.
		    		if(jsonFieldName.equals("ResultCode"))
			    		fields[i].set(object, jsonObject.getInt(jsonFieldName));
			    	else
			    		fields[i].set(object, jsonObject.getString(jsonFieldName));
			    	Log.i("name", name+"****");
		    	}
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		}
		return object;
	}
	/**
	 * 从JSON数组解析任务列表
	 * @param ja
	 * @return
	 * @throws JSONException 
	 */
	public static ArrayList<TaskInfoEntity> getTaskListByJson(JSONArray ja) throws JSONException{
		ArrayList<TaskInfoEntity> taskInfoList=new ArrayList<TaskInfoEntity>();
		// An empty array skips the loop and returns an empty list, never null.
		if(ja.length()!=0){
			for(int i=0;i<ja.length();i++ ){
				// Each element is expected to be an object; any other element type makes this cast
				// throw ClassCastException.
				JSONObject taskJo=(JSONObject) ja.opt(i);
				TaskInfoEntity taskEntity=new TaskInfoEntity();
				// getString throws JSONException for a missing key, so every key below is
				// required, and one bad task aborts the whole list.
				taskEntity.setTaskId(taskJo.getString("task_id"));
				taskEntity.setFromUserName(taskJo.getString("customer_name"));
				taskEntity.setFromUserAccount(taskJo.getString("account"));
				taskEntity.setFromUserId(taskJo.getString("customer_id"));
				taskEntity.setFromUserHeadPhotoUrl(taskJo.getString("head_photo_url"));
				String taskType=taskJo.getString("task_type");
				// Numeric keys are read as text: an empty string becomes 0, so task_type "" gives
				// 0 and "2" gives 2, while other non-numeric text makes parseInt throw
				// NumberFormatException.
				taskEntity.setTaskType((taskType.equals("")?0:Integer.parseInt(taskType)));
				taskEntity.setTaskdetail(taskJo.getString("task_detail"));
				taskEntity.setTaskAdress(taskJo.getString("task_address"));
				String latitude=taskJo.getString("latitude");
				// Same empty-to-zero rule for coordinates, parsed as double: "30.5" gives 30.5 and
				// "" gives 0.0.
				taskEntity.setLatitude((latitude.equals("")?0:Double.parseDouble(latitude)));
				String longitude=taskJo.getString("longitude");
				taskEntity.setLongitude((longitude.equals("")?0:Double.parseDouble(longitude)));
				String numberOfTask=taskJo.getString("number_of_task");
				// The task count and total count follow the same rule, so "" and "0" both give 0.
				taskEntity.setNumberOfTask((numberOfTask.equals("")?0:Integer.parseInt(numberOfTask)));
				String totalNumberOfTask=taskJo.getString("total_number_of_task");
				taskEntity.setTotalNumberOfTask((totalNumberOfTask.equals("")?0:Integer.parseInt(totalNumberOfTask)));
				String offerType=taskJo.getString("offer_type");
				taskEntity.setOfferType((offerType.equals("")?0:Integer.parseInt(offerType)));
				String offerGoldCoinCount=taskJo.getString("offer_goldcoin_count");
				taskEntity.setOfferGoldCoinCount((offerGoldCoinCount.equals("")?0:Integer.parseInt(offerGoldCoinCount)));
				String offerPointsCount=taskJo.getString("offer_points_count");
				taskEntity.setOfferPointsCount((offerPointsCount.equals("")?0:Integer.parseInt(offerPointsCount)));
				taskEntity.setCreateTime(taskJo.getString("createtime"));
				taskEntity.setStartTimeWeek(taskJo.getString("start_time_week"));
				taskEntity.setEndTimeWeek(taskJo.getString("end_time_week"));
				taskEntity.setStartTime(taskJo.getString("start_time"));
				taskEntity.setEndTime(taskJo.getString("end_time"));
				taskEntity.setPhoneNum(taskJo.getString("phone_num"));
				taskEntity.setTrueName(taskJo.getString("true_name"));
				// Distance is kept as text, unlike the coordinates.
				taskEntity.setDistance(taskJo.getString("distance"));
				taskEntity.setCountyName(taskJo.getString("county_name"));
				ArrayList<ImageInfo> imageInfoList=new ArrayList<ImageInfo>();
				// imageList must be present and be an array, even when empty; each element is
				// mapped by getImageInfoByJson.
				JSONArray imageJa=taskJo.getJSONArray("imageList");
				if(imageJa.length()!=0){
					for(int j=0;j<imageJa.length();j++ ){
						JSONObject jo=(JSONObject) imageJa.opt(j);
						ImageInfo temp=getImageInfoByJson(jo);
						imageInfoList.add(temp);
					}
				}
				// Set even when no images came, so this parser always leaves a list in the entity.
				taskEntity.setImageInfoList(imageInfoList);
				taskInfoList.add(taskEntity);
			}
			return taskInfoList;
		}
		return taskInfoList;
	}

	/**
	 * Maps one image record; the key task_id fills setiTaskId, tying the image to a task id.
	 */
	public static ImageInfo getImageInfoByJson(JSONObject jo) throws JSONException{
		ImageInfo imgInfo=new ImageInfo();
		imgInfo.setFileId(jo.getString("fileid"));
		imgInfo.setImageUrl(jo.getString("fileurl"));
		imgInfo.setThumbnailImageUrl(jo.getString("thumurl"));
		imgInfo.setiTaskId(jo.getString("task_id"));
		return imgInfo;
	}

	/**
	 * customer_name fills the accepting user's name; task_status and accept_status go through
	 * parseInt directly, so unlike the task list parser an empty value throws
	 * NumberFormatException instead of becoming 0.
	 */
	public static AcceptTaskEntity getAcceptTaskInfoByJson(JSONObject jo) throws JSONException{
		AcceptTaskEntity accetpTaskEntity=new AcceptTaskEntity();
		accetpTaskEntity.setAcceptId(jo.getString("accept_id"));
		accetpTaskEntity.setAcceptTime(jo.getString("accept_time"));
		accetpTaskEntity.setAcceptUserId(jo.getString("accept_userid"));
		accetpTaskEntity.setAcceptUserName(jo.getString("customer_name"));
		accetpTaskEntity.setFinishTime(jo.getString("finish_time"));
		accetpTaskEntity.setHeadPhotoUrl(jo.getString("head_photo_url"));
		accetpTaskEntity.setLeaveMsg(jo.getString("leave_msg"));
		accetpTaskEntity.setPhoneNum(jo.getString("phone_num"));
		accetpTaskEntity.setTaskId(jo.getString("task_id"));
		accetpTaskEntity.setTaskStatus(Integer.parseInt(jo.getString("task_status")));
		accetpTaskEntity.setAcceptStatus(Integer.parseInt(jo.getString("accept_status")));
		return accetpTaskEntity;
	}

	/**
	 * All six keys, sex and province included, are required and kept as strings.
	 */
	public static CustomerInfo getCustomerInfoByJson(JSONObject jo) throws JSONException{
		CustomerInfo customerInfo=new CustomerInfo();
		customerInfo.setCustomerId(jo.getString("customer_id"));
		customerInfo.setCustomerName(jo.getString("customer_name"));
		customerInfo.setHeadPhotoUrl(jo.getString("head_photo_url"));
		customerInfo.setSex(jo.getString("sex"));
		customerInfo.setProvince(jo.getString("province"));
		customerInfo.setCity(jo.getString("city"));
		return customerInfo;
	}
	
		/**
		 * customer_id fills the user id; the gold, points and friend counts are read with getInt,
		 * which throws JSONException when the value cannot be read as an int, and the keys spell
		 * useable where the setters say Usable.
		 */
		public static UserInfo getUserInfo(JSONObject jo) throws JSONException{
		UserInfo userInfo=new UserInfo();
		userInfo.setUserId(jo.getString("customer_id"));
		userInfo.setHeadPhotoUrl(jo.getString("head_photo_url"));
		userInfo.setUserName(jo.getString("username"));
		userInfo.setPhoneNum(jo.getString("phone_num"));
		userInfo.setTotalUsableGold(jo.getInt("total_useable_gold"));
		userInfo.setTotalUsablePoints(jo.getInt("total_useable_points"));
		userInfo.setTotalGold(jo.getInt("total_gold"));
		userInfo.setTotalPoints(jo.getInt("total_points"));
		userInfo.setHelpedMeFriendsCount(jo.getInt("helped_me_friends_count"));
		userInfo.setIhelpedFriendsCount(jo.getInt("i_helped_friends_count"));
		userInfo.setHasChangeAccount(jo.getString("has_change_account"));
		return userInfo;
	}
	
	/**
	 * to_userid fills the userid field; new_msg_count must be readable as an int.
	 */
	public static NewMsgCountEntity getNewMsgEntity(JSONObject jo) throws JSONException{
		NewMsgCountEntity newMsGEntity=new NewMsgCountEntity();
		newMsGEntity.setActivityType(jo.getString("activity_type"));
		newMsGEntity.setUserid(jo.getString("to_userid"));
		newMsGEntity.setNewMsgCount(jo.getInt("new_msg_count"));
		return newMsGEntity;
	}
	/**
	 * Reads the same three keys as getNewMsgEntity plus four task keys, so a record without those
	 * task keys throws here and can only go through getNewMsgEntity.
	 */
	public static TaskNewMsgCountEntity getTaskNewMsgEntity(JSONObject jo) throws JSONException{
		TaskNewMsgCountEntity taskNewMsGEntity=new TaskNewMsgCountEntity();
		taskNewMsGEntity.setActivityType(jo.getString("activity_type"));
		taskNewMsGEntity.setUserid(jo.getString("to_userid"));
		taskNewMsGEntity.setNewMsgCount(jo.getInt("new_msg_count"));
		taskNewMsGEntity.setNumberOfTask(jo.getInt("number_of_task"));
		taskNewMsGEntity.setTaskStatus(jo.getInt("task_status"));
		taskNewMsGEntity.setAcceptStatus(jo.getInt("accept_status"));
		taskNewMsGEntity.setTaskId(jo.getString("task_id"));
		return taskNewMsGEntity;
	}
	
	/**
	 * head_photo_url fills the sender's photo URL; all seven keys are required.
	 */
	public static ChatTaskMsgEntity getChatTaskMsgEntity(JSONObject jo) throws JSONException{
		ChatTaskMsgEntity chatTaskMsgEntity=new ChatTaskMsgEntity();
		chatTaskMsgEntity.setCreatetime(jo.getString("createtime"));
		chatTaskMsgEntity.setFromUserId(jo.getString("from_userid"));
		chatTaskMsgEntity.setFromUserName(jo.getString("from_user_name"));
		chatTaskMsgEntity.setMessage(jo.getString("message"));
		chatTaskMsgEntity.setMessageId(jo.getString("message_id"));
		chatTaskMsgEntity.setTaskId(jo.getString("task_id"));
		chatTaskMsgEntity.setFromUserHeadPhotoUrl(jo.getString("head_photo_url"));
		return chatTaskMsgEntity;
	}
	/**
	 * All four values, parent_area_code included, are kept as text.
	 */
	public static AreaEntity getAreaEntity(JSONObject jo) throws JSONException {
		AreaEntity areaEntity=new AreaEntity();
		areaEntity.setAreaCode(jo.getString("area_code"));
		areaEntity.setAreaName(jo.getString("area_name"));
		areaEntity.setAreaType(jo.getString("area_type"));
		areaEntity.setParentAreaCode(jo.getString("parent_area_code"));
		return areaEntity;
	}
	/**
	 * The area code is read from areacode, spelled without the underscore used by getAreaEntity.
	 */
	public static SchoolEntity getSchoolEntity(JSONObject jo) throws JSONException {
		SchoolEntity schoolEntity=new SchoolEntity();
		schoolEntity.setSchoolId(jo.getString("school_id"));
		schoolEntity.setSchoolName(jo.getString("school_name"));
		schoolEntity.setAreaCode(jo.getString("areacode"));
		return schoolEntity;
	}
	/**
	 * customer_name fills the friend name, and userid and friend_userid are read as separate ids;
	 * all thirteen keys are required.
	 */
	public static FriendEntity getFriendEntity(JSONObject jo) throws JSONException {
		FriendEntity friendEntity=new FriendEntity();
		friendEntity.setFriendId(jo.getString("friend_id"));
		friendEntity.setFriendName(jo.getString("customer_name"));
		friendEntity.setFriendStatus(jo.getString("friend_status"));
		friendEntity.setFriendUserId(jo.getString("friend_userid"));
		friendEntity.setHeadPhotoUrl(jo.getString("head_photo_url"));
		friendEntity.setRelationShip(jo.getString("relationship"));
		friendEntity.setUserId(jo.getString("userid"));
		friendEntity.setNewestTaskDetail(jo.getString("newest_task_detail"));
		friendEntity.setSchoolName(jo.getString("school_name"));
		friendEntity.setCity(jo.getString("city"));
		friendEntity.setProvince(jo.getString("province"));
		friendEntity.setSex(jo.getString("sex"));
		friendEntity.setRemarkName(jo.getString("remark_name"));
		return friendEntity;
	}
	/**
	 * Label id, name, class and class description are all required and kept as text.
	 */
	public static BbxLabelEntity getBbxLabelEntity(JSONObject jo) throws JSONException {
		BbxLabelEntity bbxLabelEntity=new BbxLabelEntity();
		bbxLabelEntity.setLabelId(jo.getString("label_id"));
		bbxLabelEntity.setLabelName(jo.getString("label_name"));
		bbxLabelEntity.setLabelClass(jo.getString("label_class"));
		bbxLabelEntity.setLabelClassDesc(jo.getString("label_class_desc"));
		return bbxLabelEntity;
	}
	
	/**
	 * FastJson解析方式
	 * @param jsonStr json字符串
	 * @param clazz 解析成的类
	 */
	public static<T> T parseJavaObject(String jsonStr,Class<T> clazz)
	{
		       //FastJson解析代码
		       com.alibaba.fastjson.JSONObject jsonObject=JSON.parseObject(jsonStr);
		       // fastjson parses the text into its own JSONObject, then maps it onto clazz by
		       // matching keys to the class's properties; malformed text makes fastjson throw its
		       // own unchecked JSONException.
		       return JSON.toJavaObject(jsonObject, clazz);
	}
	/**
	 * customer_id fills the user id, and isdefault is kept as a String rather than a boolean.
	 */
	public static AddressInfo getAddressInfo(JSONObject jo) throws JSONException {
		AddressInfo addressInfo=new AddressInfo();
		addressInfo.setAddressId(jo.getString("address_id"));
		addressInfo.setUserId(jo.getString("customer_id"));
		addressInfo.setReceiveName(jo.getString("receive_name"));
		addressInfo.setPhoneNum(jo.getString("phone_num"));
		addressInfo.setAddressDetail(jo.getString("address_detail"));
		addressInfo.setPostCode(jo.getString("post_code"));
		addressInfo.setProvince(jo.getString("province"));
		addressInfo.setCity(jo.getString("city"));
		addressInfo.setCreatetime(jo.getString("createtime"));
		addressInfo.setIsdefault(jo.getString("isdefault"));
		return addressInfo;
	}
}
