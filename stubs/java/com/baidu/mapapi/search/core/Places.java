/* Part of the stand-in for the Baidu search and location SDKs, which are not served here (the Baidu SDK
 * needs native libraries that do not load on the JVM): the small places data the geocoder and the
 * suggestions search, plus the device position the location stand-in reports. Not a class of the real SDK.
 * The data is a Java constant because stubs/java is a source root (non-Java files are not copied). */
package com.baidu.mapapi.search.core;

import java.util.ArrayList;
import java.util.List;

public final class Places {

	public static final class Place {
		public final String name, province, city, district, street, number;
		public final double lat, lng;

		Place(String name, String province, String city, String district, String street, String number,
				double lat, double lng) {
			this.name = name;
			this.province = province;
			this.city = city;
			this.district = district;
			this.street = street;
			this.number = number;
			this.lat = lat;
			this.lng = lng;
		}

		public String address() {
			return province + city + district + street + number;
		}
	}

	// name|province|city|district|street|number|lat|lng
	private static final String DATA = ""
			+ "西湖文化广场|浙江省|杭州市|拱墅区|中山北路|482号|30.2810|120.1697\n"
			+ "武林广场|浙江省|杭州市|拱墅区|体育场路|1号|30.2776|120.1698\n"
			+ "武林银泰百货|浙江省|杭州市|拱墅区|延安路|530号|30.2752|120.1662\n"
			+ "浙江省人民医院|浙江省|杭州市|拱墅区|上塘路|158号|30.2912|120.1625\n"
			+ "浙江工业大学朝晖校区|浙江省|杭州市|拱墅区|潮王路|18号|30.2930|120.1666\n"
			+ "杭州东站|浙江省|杭州市|上城区|天城路|1号|30.2967|120.2192\n"
			+ "杭州站|浙江省|杭州市|上城区|环城东路|1号|30.2503|120.1889\n"
			+ "湖滨银泰in77|浙江省|杭州市|上城区|东坡路|7号|30.2592|120.1681\n"
			+ "清河坊历史街区|浙江省|杭州市|上城区|河坊街|98号|30.2443|120.1702\n"
			+ "杭州市民中心|浙江省|杭州市|上城区|解放东路|18号|30.2462|120.2168\n"
			+ "杭州图书馆|浙江省|杭州市|上城区|解放东路|58号|30.2455|120.2131\n"
			+ "浙江大学玉泉校区|浙江省|杭州市|西湖区|浙大路|38号|30.2698|120.1290\n"
			+ "浙江大学紫金港校区|浙江省|杭州市|西湖区|余杭塘路|866号|30.3081|120.0882\n"
			+ "黄龙体育中心|浙江省|杭州市|西湖区|黄龙路|1号|30.2727|120.1405\n"
			+ "文三数码城|浙江省|杭州市|西湖区|文三路|259号|30.2786|120.1389\n"
			+ "西溪湿地|浙江省|杭州市|西湖区|天目山路|518号|30.2672|120.0644\n"
			+ "断桥残雪|浙江省|杭州市|西湖区|北山街|1号|30.2640|120.1561\n"
			+ "灵隐寺|浙江省|杭州市|西湖区|法云弄|1号|30.2461|120.1073\n"
			+ "杭州奥体中心|浙江省|杭州市|滨江区|飞虹路|3号|30.2302|120.2371\n"
			+ "滨江宝龙城|浙江省|杭州市|滨江区|滨盛路|3867号|30.2091|120.2102\n"
			+ "网商路科技园|浙江省|杭州市|滨江区|网商路|699号|30.1922|120.1951\n"
			+ "杭州师范大学仓前校区|浙江省|杭州市|余杭区|余杭塘路|2318号|30.2962|120.0052\n"
			+ "未来科技城海创园|浙江省|杭州市|余杭区|文一西路|1818号|30.2832|119.9951\n"
			+ "萧山国际机场|浙江省|杭州市|萧山区|保税大道|1号|30.2350|120.4340\n"
			+ "萧山人民广场|浙江省|杭州市|萧山区|市心中路|888号|30.1690|120.2700\n"
			+ "杭州电子科技大学|浙江省|杭州市|钱塘区|学源街|1158号|30.3142|120.3482\n";

	private static List<Place> places;

	/** The places data plus the device's own position (last). */
	public static synchronized List<Place> all() {
		if (places == null) {
			places = new ArrayList<Place>();
			for (String line : DATA.split("\n")) {
				String[] f = line.split("\\|");
				places.add(new Place(f[0], f[1], f[2], f[3], f[4], f[5], Double.parseDouble(f[6]),
						Double.parseDouble(f[7])));
			}
		}
		List<Place> all = new ArrayList<Place>(places);
		all.add(device());
		return all;
	}

	/**
	 * Where the device is: system properties dhb.location.lat, .lng, .city, .district, .street, .addr
	 * (read on every call), by default on 文三路 in 杭州市 西湖区.
	 */
	public static Place device() {
		String addr = System.getProperty("dhb.location.addr", "浙江省杭州市西湖区文三路");
		int p = addr.indexOf('省');
		return new Place(addr, p < 0 ? "" : addr.substring(0, p + 1),
				System.getProperty("dhb.location.city", "杭州市"),
				System.getProperty("dhb.location.district", "西湖区"),
				System.getProperty("dhb.location.street", "文三路"), "",
				Double.parseDouble(System.getProperty("dhb.location.lat", "30.2741")),
				Double.parseDouble(System.getProperty("dhb.location.lng", "120.1551")));
	}

	/** An empty city matches every place; "杭州" matches "杭州市". */
	public static boolean inCity(Place place, String city) {
		return city == null || city.length() == 0 || place.city.contains(city) || city.contains(place.city);
	}

	public static Place nearest(double lat, double lng) {
		Place best = null;
		double bestD = Double.MAX_VALUE;
		double k = Math.cos(Math.toRadians(lat));
		for (Place p : all()) {
			double dx = (p.lng - lng) * k, dy = p.lat - lat, d = dx * dx + dy * dy;
			if (d < bestD) {
				bestD = d;
				best = p;
			}
		}
		return best;
	}
}
