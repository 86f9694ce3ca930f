/*
 * Plain holder for one character plus its fromIndex and moveIndex.
 */
package base.org.dhb.frame.widget.text.animatetext;

public class CharacterDiffResult {
    public char c;
    public int moveIndex;
    public int fromIndex;
}
