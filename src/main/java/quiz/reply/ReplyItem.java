/*
 * Plain holder for one reply item (reply id, answer type, key bytes and reply text), with a
 * toString that formats both byte arrays through DataUtils.bytesToString.
 */
package quiz.reply;

import app.text.DataUtils;

public class ReplyItem
{
    public byte[] key;
    public byte   answerType;  
    public byte [] replyText;
    public short replyId;

    @Override
    public String toString()
    {
		StringBuffer buffer = new StringBuffer();

		buffer.append("replyitem=["); 
		buffer.append("ASID="); buffer.append(replyId);
		buffer.append("; CKEY="); buffer.append(DataUtils.bytesToString(key));
		buffer.append("; ATYP="); buffer.append(String.valueOf(answerType));
		buffer.append("; RTXT="); buffer.append(DataUtils.bytesToString(replyText));
		buffer.append(']');
		return buffer.toString();
    }
}
