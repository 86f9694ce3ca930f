/*
 * Orders chat-list entries newest first by the "yyyy-MM-dd HH:mm:ss" text in lastMsgTime, and puts
 * entries with no time after all the dated ones.
 */
package com.jh.dhb.utils.comparator;

import com.jh.dhb.entity.ChatingsInfo;
import com.jh.dhb.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class ChatingsComparator  implements Comparator<ChatingsInfo>{
	// 最新时间在前面排，时间晚的在前面
	@Override
	public int compare(ChatingsInfo o1, ChatingsInfo o2) {
		try {
			String lastTime1 = o1.getLastMsgTime();
			String lastTime2 = o2.getLastMsgTime();
			if(Utils.isNotEmpty(lastTime1) && Utils.isNotEmpty(lastTime2)) {
				SimpleDateFormat df = new java.text.SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date1 = df.parse(lastTime1);
				Date date2 = df.parse(lastTime2);
				long _time1 = date1.getTime();
				// For example, o1 at 12:00:05 and o2 at 12:00:01 gives -1, so o1 is listed first.
				if(date1.getTime() > date2.getTime()) {// lastTime1 时间晚的在前面排
					return -1;
				}
				if(date1.getTime() == date2.getTime()) {
					return 0;
				}
			} else {
				// When only one time is missing, the dated entry sorts first: an empty o1 against
				// a dated o2 gives 1, and the reverse gives -1.
				if(Utils.isEmpty(lastTime1)) {
					return Utils.isEmpty(lastTime2) ? 0 : 1;
				} else {
					if (Utils.isEmpty(lastTime2)) {
						return -1;
					}
				}
			}
		} catch (ParseException e) {
		}
		// Equal times and both times empty return 0; an earlier o1 and parse errors return 1.
		return 1;
	}
}
