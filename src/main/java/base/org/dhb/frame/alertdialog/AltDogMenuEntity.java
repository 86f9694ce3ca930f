package base.org.dhb.frame.alertdialog;

/**
 * One entry of a menu grid: an id, an image, a name and an optional background drawable.
 */
public class AltDogMenuEntity {
	private int menuId;
	private int menuImg;
	private String menuName;
	/** Background of the image; 0 means none. */
	private int drawableResources;

	public int getMenuId() {
		return menuId;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}

	public int getMenuImg() {
		return menuImg;
	}

	public void setMenuImg(int menuImg) {
		this.menuImg = menuImg;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public int getDrawableResources() {
		return drawableResources;
	}

	public void setDrawableResources(int drawableResources) {
		this.drawableResources = drawableResources;
	}
}
