/*
 * Orders friends by their sort letters, treating null as "#".
 */
package base.org.dhb.frame.widget.list;

import java.util.Comparator;

import com.jh.dhb.entity.FriendEntity;

/**
 * 按拼音首字母排序: A-Z in order, "#" (names that start with no letter) last.
 */
public class PinyinComparator implements Comparator<FriendEntity> {

	@Override
	public int compare(FriendEntity o1, FriendEntity o2) {
		String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
		String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
		// Equal strings, including two "#", compare as 0. "#" goes after everything else, and
		// other strings use String.compareTo, so "B" comes before "C".
		if (l1.equals(l2)) {
			return 0;
		} else if ("#".equals(l1)) {
			return 1;
		} else if ("#".equals(l2)) {
			return -1;
		}
		return l1.compareTo(l2);
	}
}
