/*
 * Builds a question from a QuestionSource and computes a digest over it. The constructor copies
 * the source's restrictions, validations and answers into this package's own types and copies the
 * scalar fields. It resets the opt fields, then writes every field into one DataOutputStream in a
 * fixed order and hands the bytes to the Digester. Text fields go to d_2.c or qkd.encrypt together
 * with keys derived from module_key and keySalt, and from that question key plus each answer's or
 * validation's number. The getters return empty arrays in place of null, which the no-argument
 * constructor leaves behind, and toString relies on them.
 */
package quiz.reply;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import app.text.DataUtils;
import cipher.ValueDecrypter;
import digest.Digester;
import media.ImageRef;
import serial.NullMarker;
import source.QuestionSource;

public class Question
{    
    /**
     * Left null by the no-argument constructor; the source constructor replaces it with an array
     * of the source's length, possibly empty.
     */
    public Validation validations[] = null;
    public boolean hasValidations = false;
    public short    questionId;
    public int         setId;

    public ImageRef  images[]; 

    public byte     questionType;
    public byte     pageDefault;
    public long     pageUse;
    public byte     pageType;
    /**
     * Combined with the module key by DataUtils.combineKey to form the question key, and also
     * written into the digest stream before any text field.
     */
    public byte     keySalt[];
    public QuestionRestriction restrictions[];
    public Answer answers[];
    public String title;
    public String text;
    public byte          icon;
    public short    layout;
    public byte       reply1Type;
    public byte         reply1Len;
    public byte       reply2Type;  
    public String subtitle;
    public byte         enableBytes[];  
    public byte         loeBytes[];
    public byte        lotBytes[];
    public byte         lvbBytes[]; 
    public byte         pexpBytes[];     
    public byte         tagBytes[]; 
    public byte         extraBytes[];
    public int  imageId;
    public byte     imageType;
    public byte         flags;
    public boolean  scalable;
    public byte     scaleCount;
    public byte     scaleStyle;
    public byte     scaleMode;
    public byte  scaleFactor;   
    /**
     * Nullable option slots written through NullMarker's value writers; the source constructor
     * resets each of them to null instead of copying them.
     */
    public Byte         optA;
    public Byte         optB;
    public Byte         optC;
    public Byte         optD;
    public Byte         optE;    
    public Byte         optF;
    public Integer      optG;
    public Integer      optH;
    public Byte         optI;
    public Byte         optJ;
    public Integer      optK;
    public Byte         optL;  
    public Byte         optM;
    public Integer      optN;
    public Integer      optO;
    public byte           extraA;
    public Byte         optP;
    public boolean      flagAlt;
    public Byte         optQ;
    /**
     * Output of Digester.digest over the stream the constructor builds; any change to a field
     * value, its encoding or the order of writes changes it.
     */
    public byte[] digest;
    
    /**
     * Leaves every array and the digest null; the getters hand out empty arrays for the null
     * arrays.
     */
    public Question()
    {
    }
    
    /**
     * md and qkd are dereferenced, so passing null for either throws. module_key is the root of
     * the question key and of every answer and validation key below.
     */
    public Question(QuestionSource q, Digester md, ValueDecrypter qkd, byte[] module_key)
        throws Exception
    {
        // The source getter is called again on every iteration, so it has to return the same array
        // each time, or the allocated length and the loop bound disagree.
        this.restrictions = new QuestionRestriction[q.getRestrictions().length];
        for(int i = 0; i < q.getRestrictions().length; i++)
        { 
            this.restrictions[i] = new QuestionRestriction(q.getRestrictions()[i]);
        }

        this.validations = new Validation[q.getValidations().length];
        for(int i = 0; i < q.getValidations().length; i++)
        {
            this.validations[i] = new Validation(q.getValidations()[i]);
        }
        
        this.answers = new Answer[q.getAnswers().length];
        for(int i = 0; i < q.getAnswers().length; i++)
        {
            this.answers[i] = new Answer(q.getAnswers()[i]);
        }
        
        // images, keySalt and the byte blobs are assigned by reference, so later changes to the
        // source's arrays show through here and in anything computed from them afterwards.
        this.questionId           = q.questionId;
        this.setId                = q.setId;
        this.images               = q.images;
        this.questionType         = q.questionType;
        this.pageDefault          = q.pageDefault;
        this.pageUse              = q.pageUse;
        this.pageType             = q.pageType;
        this.keySalt              = q.keySalt;
        this.title                = q.title;
        this.text                 = q.text;
        this.icon                 = q.icon;
        this.layout               = q.layout;
        this.reply1Type           = q.reply1Type;
        this.reply1Len            = q.reply1Len;
        this.reply2Type           = q.reply2Type;
        this.subtitle             = q.subtitle;
        this.enableBytes          = q.enableBytes;
        this.loeBytes             = q.loeBytes;
        this.lotBytes             = q.lotBytes;
        this.lvbBytes             = q.lvbBytes;
        this.pexpBytes            = q.pexpBytes;
        this.tagBytes             = q.tagBytes;
        this.extraBytes           = q.extraBytes;
        this.imageId              = q.imageId;
        this.imageType            = q.imageType;
        this.flags                = q.flags;
        this.scalable             = q.scalable;
        this.scaleCount           = q.scaleCount;
        this.scaleStyle           = q.scaleStyle;
        this.scaleMode            = q.scaleMode;
        this.scaleFactor          = q.scaleFactor;
        // These slots, extraA and flagAlt are not taken from q; they enter the digest stream in
        // this reset state.
        this.optA                 = null;
        this.optB                 = null;
        this.optC                 = null;
        this.optD                 = null;
        this.optE                 = null;
        this.optF                 = null;
        this.optG                 = null;
        this.optH                 = null;
        this.optI                 = null;
        this.optJ                 = null;
        this.optK                 = null;
        this.optL                 = null;
        this.optM                 = null;
        this.optN                 = null;
        this.optO                 = null;
        this.extraA               = 0;
        this.optP                 = null;
        this.flagAlt              = false;
        this.optQ                 = null;

        // Serialize the fields and digest them
        ByteArrayOutputStream digest1 = new ByteArrayOutputStream();
        // Everything written to digest2 lands in digest1, whose bytes are digested at the end. The
        // order of the writes below is the format, so inserting, dropping or reordering one
        // changes the digest for the same data.
        DataOutputStream digest2 = new DataOutputStream(digest1);

        digest2.writeByte(this.questionType);
        digest2.writeByte(this.pageDefault);
        digest2.writeByte(this.pageType);
        // pageUse is written after pageType even though it is declared before it; the stream order
        // is what counts, not the declaration order.
        NullMarker.writeLong(this.pageUse, digest2);
        NullMarker.writeBytes(this.keySalt, digest2);

        // question key, derived from the module key and the question salt
        byte[] rrok = DataUtils.combineKey(module_key, this.keySalt);

        // Title, text and subtitle go with the question key and the indices 1, 0 and 2, one index
        // per field under that key.
        androidx.appcompat.widget.d_2.c(rrok, (byte)(1), qkd, this.title, digest2);
        androidx.appcompat.widget.d_2.c(rrok, (byte)(0), qkd, this.text, digest2);
        digest2.writeByte(this.icon);
        NullMarker.writeShort(this.layout, digest2);
        digest2.writeByte(this.reply1Type);
        digest2.writeByte(this.reply1Len);
        digest2.writeByte(this.reply2Type);
        androidx.appcompat.widget.d_2.c(rrok, (byte)(2), qkd, this.subtitle, digest2);
        // Bit 0 of flags is what toString reports as BNAV.
        digest2.writeByte(this.flags);     
        NullMarker.writeShort(this.imageId, digest2);
        digest2.writeByte(this.imageType);     
        NullMarker.writeBytes(this.enableBytes, digest2);     
        NullMarker.writeBytes(this.loeBytes, digest2);     
        NullMarker.writeBytes(this.lotBytes, digest2);     
        NullMarker.writeBytes(this.lvbBytes, digest2);     
        NullMarker.writeBytes(this.pexpBytes, digest2);     
        NullMarker.writeBytes(this.tagBytes, digest2);     
        NullMarker.writeBytes(this.extraBytes, digest2);     
        digest2.writeBoolean(this.scalable);
        digest2.writeByte(this.scaleCount);
        digest2.writeByte(this.scaleStyle);
        // Both counts are cast to byte, so only their low eight bits are recorded: 300
        // restrictions would be written as 44. The entries themselves come after all answers.
        digest2.writeByte((byte)(this.restrictions.length));
        digest2.writeByte((byte)(this.validations.length));        
        digest2.writeByte(this.scaleMode);
        digest2.writeByte(this.scaleFactor);
        // Written in this fixed sequence; the Integer slots G, H, K, N and O go through
        // writeIntValue and the others through writeByteValue.
        NullMarker.writeByteValue(this.optA, digest2);
        NullMarker.writeByteValue(this.optB, digest2);
        NullMarker.writeByteValue(this.optC, digest2);
        NullMarker.writeByteValue(this.optD, digest2);
        NullMarker.writeByteValue(this.optE, digest2);
        NullMarker.writeByteValue(this.optF, digest2);
        NullMarker.writeIntValue(this.optG, digest2);
        NullMarker.writeIntValue(this.optH, digest2);
        NullMarker.writeByteValue(this.optI, digest2);
        NullMarker.writeByteValue(this.optJ, digest2);
        NullMarker.writeIntValue(this.optK, digest2);
        NullMarker.writeByteValue(this.optL, digest2);
        NullMarker.writeByteValue(this.optM, digest2);
        NullMarker.writeIntValue(this.optN, digest2);
        NullMarker.writeIntValue(this.optO, digest2);
        digest2.writeByte(this.extraA);
        NullMarker.writeByteValue(this.optP, digest2);
        digest2.writeBoolean(this.flagAlt);
        NullMarker.writeByteValue(this.optQ, digest2);

        // Each answer adds a block whose length depends on hasLimits and its item count. Answers
        // are written in array order, and their count is never written to the stream.
        for(int i = 0; i < this.answers.length; i++)
        {
            Answer j = this.answers[i];

            NullMarker.writeShort(j.setId, digest2);
            NullMarker.writeShort(j.reply3, digest2);
            NullMarker.writeValue(j.reply3Len, digest2);

            // answer key, derived from the question key and the answer id
            byte[]  rkey = { 0x41, (byte)(j.reply3 >> 8), (byte)(j.reply3 >> 0) };
            // The key input is the prefix 0x41 and then reply3 big-endian, so reply3 = 0x0102
            // gives {0x41, 0x01, 0x02}. The prefix differs from the 'V' used for validation keys,
            // so an answer and a validation with the same number still get different inputs.
            byte[]  gkey = DataUtils.combineKey(rrok, rkey);

            // Each text of this answer goes with gkey and its own index: label 3, reply4Type 0,
            // reply4Unit 1, positionReply5Str 4, reply4Unit3Lab 6, reply4Unit4Lab 5, item texts
            // 13.
            androidx.appcompat.widget.d_2.c(gkey, (byte)(3), qkd, j.label, digest2);
            NullMarker.writeShort(j.reply4, digest2);
            androidx.appcompat.widget.d_2.c(gkey, (byte)(0), qkd, j.reply4Type, digest2);
            digest2.writeByte(j.reply4Len);
            androidx.appcompat.widget.d_2.c(gkey, (byte)(1), qkd, j.reply4Unit, digest2);
            digest2.writeByte(j.reply3Unit);
            // The item count is written here, ahead of the packed bytes, although the items
            // themselves come only at the end of this answer's block.
            NullMarker.writeShort((short)(j.items.length), digest2);
            {
                // answerType values above 16 are lowered by 12, so 17, 18 and 19 become 5, 6 and
                // 7. dto takes bits 5 to 7, positionReply5 bits 3 and 4, reply2Flag bits 1 and 2,
                // and reply3Flag bit 0. writeByte keeps only the low eight bits, so dto has to be
                // 0 to 7 to be recorded: 8 << 5 is 256 and writes as 0.
                int dto;

                dto  = j.answerType;
                dto  = dto > 16 ? (byte)(dto - 12) : dto;

                digest2.writeByte(
                    dto << 5 |
                    j.positionReply5 << 3 |
                    j.reply2Flag << 1 |
                    (j.reply3Flag ? 1 : 0));
            }
            // Bit 7 is hasFlags. Bits 5 and 6 hold reply4Unit2 minus one, so reply4Unit2 runs 1 to
            // 4, and a value of 3 sets 0x40. viewType1 takes bits 3 and 4, viewType2 bits 1 and 2,
            // and viewType3 bit 0.
            digest2.writeByte(
                ( j.hasFlags  ? (1 << 7) : 0 ) |
                ((j.reply4Unit2 - 1) << 5 ) |
                (j.viewType1 << 3 ) |
                (j.viewType2 << 1 ) |
                (j.viewType3 ? 1 : 0));
            digest2.writeByte(j.reply5Position);
            digest2.writeByte(j.reply5Type);
            // Bits 0 to 2 are the three presence flags, bit 3 is layout, bits 4 and 5 are
            // reply4IsColor, and bits 6 and 7 are reply5Flag. layout has a single bit, so any
            // value above 1 spills into reply4IsColor.
            digest2.writeByte(
                (j.hasPositionX ? 1 : 0)  |
                (j.hasPositionY ? 1 : 0) << 1 |
                (j.hasReply4Unit ? 1 : 0) << 2 |
                (j.layout ) << 3 |
                (j.reply4IsColor ) << 4 |
                (j.reply5Flag ) << 6);
            digest2.writeByte(j.reply4Type2);
            digest2.writeByte(j.reply5Mode);
            // Four two-bit values packed from the low end; a=1, b=2, c=0, d=3 gives 0x01 | 0x08 |
            // 0xC0 = 0xC9.
            digest2.writeByte(
                (j.control_a) |
                (j.control_b) << 2 |
                (j.control_c) << 4 |
                (j.control_d) << 6);
            // Same two-bit packing for top, left, width and height.
            digest2.writeByte(
                (j.controlTop) |
                (j.controlLeft) << 2 |
                (j.controlWidth) << 4 |
                j.controlHeight << 6);
            // Only two values here, so bits 4 to 7 stay zero unless controlRight exceeds 3.
            digest2.writeByte(
                (j.controlBottom) |
                j.controlRight << 2);
            
            NullMarker.writeByteValue(j.positionXPayload, digest2);
            NullMarker.writeByteValue(j.positionYPayload, digest2);
            NullMarker.writeByteValue(j.positionX2Payload, digest2);
            NullMarker.writeShort(j.positionX, digest2);
            NullMarker.writeShort(j.positionY, digest2);

            androidx.appcompat.widget.d_2.c(gkey, (byte)(4), qkd, j.positionReply5Str, digest2); 
            androidx.appcompat.widget.d_2.c(gkey, (byte)(6), qkd, j.reply4Unit3Lab, digest2); 
            androidx.appcompat.widget.d_2.c(gkey, (byte)(5), qkd, j.reply4Unit4Lab, digest2); 
            
            // The boolean is always written so a reader knows whether four limit bytes follow;
            // when it is false, the stream goes straight on to the texts values.
            digest2.writeBoolean(j.hasLimits);
            if (j.hasLimits)
            {
                digest2.writeByte(j.reply5Flag2ModeV5);
                // rightBits in bits 0 and 1, leftBits in bits 2 and 3, flagBits from bit 4 up.
                digest2.writeByte(
                    j.rightBits |
                    j.leftBits << 2 |
                    j.flagBits << 4);
                digest2.writeByte(j.rightMax);
                digest2.writeByte(j.rightMin);
            }
 
            NullMarker.writeIntValue(j.texts1, digest2);
            NullMarker.writeIntValue(j.texts2, digest2);
            NullMarker.writeIntValue(j.texts3, digest2);
            NullMarker.writeIntValue(j.texts4, digest2);
            NullMarker.writeIntValue(j.viewTexts, digest2);
            NullMarker.writeIntValue(j.questionTexts, digest2);
            NullMarker.writeIntValue(j.descTexts, digest2);
            NullMarker.writeIntValue(j.colorTexts, digest2);

                // Items close the answer block; their count was written earlier, so a reader knows
                // this loop's length before reaching it.
                for(int j_idx = 0; j_idx < j.items.length; j_idx++)
                {
                    ItemRef h = j.items[j_idx];         
                    androidx.appcompat.widget.d_2.c(gkey, (byte)(13), qkd, h.text, digest2);
                    // text2 is encrypted under combineKeyByte(gkey, 14), an index not used with
                    // gkey anywhere else, and the ciphertext is written as a null-marked byte
                    // array.
                    NullMarker.writeBytes(qkd.encrypt(h.text2, DataUtils.combineKeyByte(gkey, (byte)(14))), digest2);
                }
        }

        // Restrictions come after all answers, in array order, and their count sits in the header.
        // QuestionRestriction's DataInput constructor reads these four fields back in this order.
        for(int i = 0; i < this.restrictions.length; i++)
        {
            QuestionRestriction r = this.restrictions[i];
            NullMarker.writeBytes(r.condition, digest2);
            NullMarker.writeBytes(r.expression, digest2);
            NullMarker.writeShort(r.questionId, digest2);
            NullMarker.writeShort(r.position, digest2);
        }

        // Validations come last. Each position is written before the values because the key for
        // textValue is derived from it, and Validation's DataInput constructor reads the fields
        // back in this order.
        for(int i = 0; i < this.validations.length; i++)
        {
            Validation v = this.validations[i];
            
            NullMarker.writeShort(v.position, digest2);

            // 'V' and then the position big-endian, combined with the question key: position
            // 0x0203 gives {'V', 0x02, 0x03}.
            byte[]  vkey = DataUtils.combineKey(rrok, new byte[] { 'V', (byte)(v.position >> 8), (byte)(v.position >> 0) });

            NullMarker.writeBytes(v.condition, digest2);
            NullMarker.writeBytes(v.text, digest2);
            // Only textValue is encrypted; condition and text go into the stream unchanged.
            NullMarker.writeBytes(qkd.encrypt(v.textValue, vkey), digest2);
            digest2.writeByte(v.type);
            digest2.writeBoolean(v.back);
        }
        
        // DataOutputStream keeps no buffer of its own, so every earlier write is already in
        // digest1 and no flush is needed before toByteArray.
        this.digest = md.digest(digest1.toByteArray());
    }
    
    /**
     * Returns the internal array itself, or a fresh empty array when none has been set.
     */
    public Answer[] getAnswers()
    {
        if (this.answers == null) return new Answer[0];
        return this.answers;
    }
    
    public QuestionRestriction[] getRestrictions()
    {
        if (this.restrictions == null) return new QuestionRestriction[0];
        return this.restrictions;
    }
    
    public Validation[] getValidations()
    {
        if (this.validations == null) return new Validation[0];
        return this.validations;
    }
    
    @Override
    public String toString()
    {
        // Answers are reported only by count; restrictions and validations go through
        // DataUtils.arrayToString. tagBytes and extraBytes are not printed.
        StringBuffer sb = new StringBuffer(256); 
        sb.append("question=[");
        sb.append("QNUM="); sb.append(this.questionId);
        sb.append("; QTIT="); sb.append(this.title);
        sb.append("; QTYP="); sb.append(this.questionType);
        sb.append("; QICO="); sb.append(this.icon);
        sb.append("; PDEF="); sb.append(this.pageDefault);
        sb.append("; PUSE="); sb.append(this.pageUse);
        sb.append("; PTYP="); sb.append(this.pageType);
        sb.append("; QTXT="); sb.append(this.text);
        sb.append("; IMID="); sb.append(this.imageId);
        sb.append("; IMTP="); sb.append(this.imageType);
        // BNAV is bit 0 of flags.
        sb.append("; BNAV="); sb.append((this.flags & 1) > 0);
        sb.append("; ENA=");
        // each call appends the bytes followed by the next label
        androidx.recyclerview.widget.m_2.c(this.enableBytes, sb, "; LOE=");
        androidx.recyclerview.widget.m_2.c(this.loeBytes, sb, "; LOT=");
        androidx.recyclerview.widget.m_2.c(this.lotBytes, sb, "; LVB=");
        androidx.recyclerview.widget.m_2.c(this.lvbBytes, sb, "; PEXP=");
        androidx.recyclerview.widget.m_2.c(this.pexpBytes, sb, "; SEA=");
        // SEA is true only when neither scaleStyle nor scaleCount is -1.
        sb.append(this.scaleStyle != -1 && this.scaleCount != -1);
        sb.append("; SCA="); sb.append(this.scalable);
        sb.append("; STC="); sb.append(this.scaleCount);
        sb.append("; SSM="); sb.append(this.scaleStyle);
        sb.append("; RSTR="); sb.append(DataUtils.arrayToString(this.getRestrictions()));
        sb.append("; VALI="); sb.append(DataUtils.arrayToString(this.getValidations()));
        sb.append("; ANSW="); sb.append(this.getAnswers().length);
        sb.append(']');
        return sb.toString();
    }
}
