/*
 * Menu entry holding a label, an optional icon, two shorts and an enabled flag, set only by the
 * constructor and read through getters; PauseScreen feeds getNext() to handleCommand as a command
 * number.
 */
import javax.microedition.lcdui.Image;

public final class MenuItem {
	private String label = null;
	private Image icon = null;
	private short action = -1;
	private short next = -1;
	private boolean enabled = true;
	
	public MenuItem(String label, Image icon, short action, short next, boolean enabled) {
		this.label = label;
		this.action = action;
		this.next = next;
		this.icon = icon;
		this.enabled = enabled;
	}
	
	public final String getLabel() {
		return label;
	}
	
	public final Image getIcon() {
		return icon;
	}
	
	public final short getAction() {
		return action;
	}
	
	public final short getNext() {
		return next;
	}
	
	public final boolean isEnabled() {
		return enabled;
	}
}
