/*
 * Holds one restriction of a question: condition and expression bytes, a target questionId and a
 * position. It is built from a RestrictionSource or read from a DataInput in the order condition,
 * expression, questionId, position, the order in which Question writes it, and it sorts by
 * position.
 */
package quiz.reply;

import java.io.DataInput;
import java.io.IOException;

import rules.RestrictionSource;
import serial.NullMarker;
import sorting.Ordered;

public class QuestionRestriction implements Ordered
{
    public byte       condition[];
    public byte        expression[];
    public short     questionId;
    public short     position;  
	
	public QuestionRestriction()
    {
    }

    
    public QuestionRestriction(RestrictionSource ust)
    {
        this.condition       = ust.condition;
        this.expression      = ust.expression;
        this.questionId  = ust.questionId;
        this.position    = ust.position;
    }

    /**
     * Ascending by position; null or any other type counts as equal. Both shorts widen to int, so
     * the difference cannot overflow: 5 against -3 gives 8.
     */
    @Override
    public int compareTo(Object o)
    {
        if ( o == null ) return 0;
        if ( o instanceof QuestionRestriction == false ) return 0;

        QuestionRestriction r = (QuestionRestriction)o;

        return this.position - r.position;
    }

	/**
	 * The read order has to match the writer's field order exactly, since the stream carries no
	 * field tags.
	 */
	public QuestionRestriction(DataInput di)
        throws IOException
    {
        this.condition     = NullMarker.readBytes(di);
        this.expression    = NullMarker.readBytes(di);
        this.questionId    = (short)NullMarker.readShort(di);
        this.position      = (short)NullMarker.readShort(di);
    }
 
    
	@Override
	public String toString()
    {
    	StringBuffer sb = new StringBuffer("questionrestriction=[ COND=");
    	androidx.recyclerview.widget.m_2.c(this.condition, sb, "; EXPR=");
    	androidx.recyclerview.widget.m_2.c(this.expression, sb, "; NQID=");
    	sb.append(this.questionId);
    	sb.append("; POS="); sb.append(this.position);
    	sb.append(']');
    	return sb.toString();
    }
}
