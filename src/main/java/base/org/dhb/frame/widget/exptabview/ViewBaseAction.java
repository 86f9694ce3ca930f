package base.org.dhb.frame.widget.exptabview;

/**
 * @Description: 父视图的基本自定义显示，隐藏
 */
public interface ViewBaseAction {
	/**
	 * 显示
	 */
	public abstract void show();

	/**
	 * 隐藏
	 */
	public abstract void hide();
}
