/*
 * Holds one validation rule of a question: condition and text bytes, a decrypted textValue, a
 * type, a back flag and a position. It is built from a ValidationSource or read from a DataInput
 * in the layout Question writes for validations, and it sorts by position.
 */
package quiz.reply;

import java.io.DataInput;

import app.text.DataUtils;
import cipher.ValueDecrypter;
import rules.ValidationSource;
import serial.NullMarker;
import sorting.Ordered;

public class Validation implements Ordered
{
    public byte        condition[];
    public String textValue;
    public byte        text[];
    public boolean     back   = false;
    public byte         type;
    public short   position;
   
    public Validation()
    {
    }  

    public Validation(ValidationSource vst)
    {
        this.condition       = vst.condition;
        this.text            = vst.text;
        this.textValue       = vst.textValue;
        this.type            = vst.type;
        this.position        = vst.position;
        this.back            = vst.back;
    } 
    
    /**
     * position is read first because the key for textValue is derived from it: 'V' plus the
     * position big-endian, combined with grkey. grkey has to be the same question key that was
     * combined with this prefix when the value was encrypted.
     */
    public Validation(DataInput di, ValueDecrypter qkd, byte[] grkey) throws Exception
    {
        this.position = (short)NullMarker.readShort(di);

        byte[] rkey = new byte[] { 'V', (byte)(position >> 8), (byte)(position >> 0) };
        byte[] gkey = DataUtils.combineKey(grkey, rkey);

        this.condition = NullMarker.readBytes(di);
        this.text = NullMarker.readBytes(di);
        byte[] value = NullMarker.readBytes(di);
        this.textValue = qkd.decrypt(value, gkey);
        this.type = (byte)di.readByte();
        this.back = di.readBoolean();
    }

    /**
     * Ascending by position; null or any other type compares as equal, and the short difference
     * cannot overflow an int.
     */
    @Override
    public int compareTo(Object o)
    {
        if ( o == null ) return 0;

        if ( o instanceof Validation == false) return 0;

        Validation v = (Validation)o;

        return this.position - v.position;
    }
 
    @Override
    public String toString()
    {
    	StringBuffer sb = new StringBuffer("validation=[ COND=");
    	// Only textValue is printed after the TEXT label; the raw text bytes are left out.
    	androidx.recyclerview.widget.m_2.c(this.condition, sb, "; TEXT=");
    	sb.append(this.textValue);
    	sb.append("; TYPE="); sb.append(this.type);
    	sb.append("; POS="); sb.append(this.position);
    	sb.append("; BACK="); sb.append(this.back);
    	sb.append(']');
    	return sb.toString();
    }
}
