/*
 * Holds the state of one reply: question, page and object numbers, counts, per-item reply data, a
 * signature, and up to 64 page ids indexed by slot. getPageIds parses a text list of page ids into
 * a fresh 64-slot array, and toString prints only the occupied slots.
 */
package quiz.reply;

import app.text.DataUtils;

public class Reply
{
    public byte      items[][];  
    public ReplyItem replyItems[] = null;    
    public byte[] signature;
    public Long invalid = null;
    public short questionNumber;
    public short pageNumber;
    public short objectNo;  
    public short itemCount;        
    public short questionTotal;   
    public final byte[][] pageIds = new byte[64][];
    public int counter = 0;
 
	public Reply()
    {
    }

    // parses entries of the form <id>K<value>V
    public static byte[][] getPageIds(String ids)
    {
        byte page_ids[][] = new byte[64][];

        // Trimmed once and then consumed entry by entry: the hex text before K picks the slot and
        // the text up to V is the value, so "1FKAB01V" stores {0xAB, 0x01} in slot 31.
        for(ids = ids.trim(); ids.length() > 0; )
        {
        	int i = ids.indexOf('K');
        	int k = ids.indexOf('V');

        	// The slot has to lie between 0 and 63 or the store throws. A missing K or V makes
        	// indexOf return -1 and substring throw, and a repeated slot keeps the later value.
        	int  h    = (int)DataUtils.parseHexLong(ids.substring(0, i));
        	byte mi[] = DataUtils.hexToBytes(ids.substring(i + 1, k));

            page_ids[h] = mi;

            ids = ids.substring(k + 1);
        }

        return page_ids;
    }
    
    
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer("reply=[QNUM=");
		sb.append(this.questionNumber);
		sb.append("; PNUM="); sb.append(this.pageNumber);
		sb.append("; NNUM="); sb.append(this.objectNo);
		sb.append("; QCTN="); sb.append(this.itemCount);
		sb.append("; QCTA="); sb.append(this.questionTotal);
		sb.append("; INVAL="); sb.append(this.invalid);
		
		if ( this.pageIds != null )
		{
		    for(int i = 0; i < 64; i++)
		    {
		        byte p[] = this.pageIds[i];
		        if ( p != null )
		        {
		            sb.append("; PID"); sb.append(i); sb.append('=');
		            sb.append(DataUtils.byteArrayToString(p)); 
		        }
		    }
		}
		
		sb.append(']');
		return sb.toString();
	}	
}
