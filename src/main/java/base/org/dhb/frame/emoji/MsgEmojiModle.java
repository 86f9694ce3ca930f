package base.org.dhb.frame.emoji;

/**
 * One cell of the emoji grid: the drawable shown and the code it puts into a message (e.g. "[e01]").
 * The delete cell has the delete drawable and no character.
 */
public class MsgEmojiModle {
	private int id;
	private String character;

	public MsgEmojiModle(int id, String character) {
		this.id = id;
		this.character = character;
	}

	public int getId() {
		return id;
	}

	public String getCharacter() {
		return character;
	}
}
