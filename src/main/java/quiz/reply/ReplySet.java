/*
 * Holds the counters of a reply set and signs data with a stored key. The source and argument
 * constructors copy the basic counters and leave keyType, key, hash, date, pageId, pageCount,
 * groupSize and the page ids unset. The copy constructor carries all of these over. sign feeds the
 * input, the key and the count through HashFunction in two passes and returns the first 10 bytes.
 */
package quiz.reply;

import java.util.Date;

import app.text.DataUtils;
import hash.HashFunction;
import signing.Signable;
import source.ReplySetSource;

public class ReplySet implements Signable
{
	/**
	 * 64 slots indexed by number; the array is final, so the copy constructor fills it rather than
	 * replacing it.
	 */
	public final byte[][]     pageIds				= new byte[64][];

	public int groupSize;
	public int setId;
	public Date date;
	public int               count;
	public short            questionNumber;
	public short            pageNumber;
	public short            questionCount;
	public int            pageCount;
	public  int pageId;
	public short            questionTotal;
	public  byte            keyType;
	public short            groupCount;
	public  byte            flags;
	public byte[]           signature;
	public byte[]           key;
	public byte[]           hash;

	public ReplySet(ReplySetSource gen)
	{
		this.setId             = gen.setId;
		this.count          = gen.count;
		this.questionNumber           = gen.questionNumber;
		this.pageNumber         = gen.pageNumber;
		this.questionCount         = gen.questionCount;
		this.questionTotal         = gen.questionTotal;
		this.groupCount           = gen.groupCount;
		this.flags           = gen.flags;
		this.signature       = gen.signature;
	}

	public ReplySet(int setId, int count, short num, short page, short qC, short qT, short gC, byte flags, byte[] signature)
	{
		this.setId             = setId;
		this.count          = count;
		this.questionNumber           = num;
		this.pageNumber         = page;
		this.questionCount         = qC;
		this.questionTotal         = qT;
		this.groupCount           = gC;
		this.flags           = flags;
		this.signature       = signature;
	}

	@Override
	public byte getKeyType() {
		return keyType;
	}

	@Override
	public byte[] getKey() {
		return key;
	}

	@Override
	public byte[] getHash()
	{
		return this.hash;
	}

	/**
	 * key has to be assigned before signing: the source and argument constructors leave it null,
	 * and only the copy constructor or a direct field write sets it. One HashFunction instance
	 * serves both passes, and the pad constants 0x36 and 0x5c are those known from HMAC.
	 */
	@Override
	public byte[] sign(byte j[])
	{
		HashFunction hasher = new HashFunction();

		hasher.reset();

		// inner pass: the input xored with 0x36, then the stored key
		// and the 16-bit count

		for(int i = 0; i < j.length; i++)
		{
			hasher.updateByte((byte) (j[i] ^ (byte) 0x36));
		}

		hasher.update(key);

		// count is encoded big-endian and cut to 16 bits: 500 gives {0x01, 0xF4}, while 70000
		// (0x11170) gives {0x11, 0x70}, the same bytes as 4464.
		byte[] b = new byte[2];

		b[0] = (byte)(this.count >>> 8);
		b[1] = (byte)(this.count >>> 0);

		hasher.update(b);

		byte[] h = hasher.digest();  

		// outer pass: the input xored with 0x5c, then the inner result
		for(int i = 0; i < j.length; i++)
		{
			hasher.updateByte((byte) (j[i] ^ (byte) 0x5c));
		}

		hasher.update(h);

		// h is reused as the output buffer for doFinal once its inner value has been fed in, so
		// the outer result overwrites it from offset 0.
		hasher.doFinal(h, 0);
		byte[] i = new byte[10];  // truncated to 10 bytes

		// Only the first 10 bytes are kept, so the hash output has to be at least 10 bytes long or
		// arraycopy throws.
		System.arraycopy(h, 0, i, 0, 10);

		return i;
	}

	/**
	 * Copies every field. System.arraycopy copies the slot references, so both sets share the same
	 * inner page-id arrays, and key, hash, signature and date are shared by reference as well.
	 */
	public ReplySet(ReplySet reply_set)
	{
		this.setId             = reply_set.setId;
		this.count          = reply_set.count;
		this.questionNumber           = reply_set.questionNumber;
		this.pageNumber         = reply_set.pageNumber;
		this.questionTotal         = reply_set.questionTotal;
		this.questionCount         = reply_set.questionCount;
		this.flags           = reply_set.flags;
		this.groupCount           = reply_set.groupCount;
		this.signature       = reply_set.signature;
		this.keyType         = reply_set.keyType;
		this.key             = reply_set.key;
		this.hash            = reply_set.hash;
		this.groupSize          = reply_set.groupSize;
		this.date             = reply_set.date;
		this.pageId      = reply_set.pageId;
		this.pageCount         = reply_set.pageCount;

		System.arraycopy(reply_set.pageIds, 0, this.pageIds, 0, reply_set.pageIds.length);

	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer(256); 
		sb.append("replyset=[");
		sb.append("MUID=");
		sb.append(this.setId);
		sb.append("; MCNT=");
		sb.append(this.count);
		sb.append("; QNUM=");
		sb.append(this.questionNumber);
		sb.append("; PNUM=");
		sb.append(this.pageNumber);
		sb.append("; QCTN=");
		sb.append(this.questionCount);
		sb.append("; QCTA=");
		sb.append(this.questionTotal);
		sb.append("; FLAG=");
		sb.append(this.flags);
		sb.append("; GCNT=");
		sb.append(this.groupCount);
		sb.append("; CDAT=");
		// A null date prints as 0.
		sb.append(this.date != null ? this.date.getTime() : 0L);
		sb.append("; PMID=");
		sb.append(this.pageId);
		sb.append("; PMC=");
		sb.append(this.pageCount);

		if ( this.pageIds != null )
		{	
			for(int i = 0; i < 64; i++)
			{
				if ( this.pageIds[i] != null )
				{				
					sb.append("; PPID"); sb.append(i); sb.append('=');
					sb.append(DataUtils.formatBytes(this.pageIds[i]));
				}
			}
			sb.append(']');
		}
		return sb.toString();
	}
}
