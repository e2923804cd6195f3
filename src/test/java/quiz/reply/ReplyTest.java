/*
 * Tests Reply.getPageIds, which parses a string of hex page ids into a 64-slot table, and the
 * toString text of Reply and ReplyItem.
 */
package quiz.reply;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ReplyTest {

    @Test
    public void pageIdTableParsesHexIdsAndValues() {
        // Each entry is hex id, K, hex key bytes, V, with hex in either case: id 1 gets 0aff and
        // id 3f, that is 63, gets 01. The outer spaces are ignored and slot 0 stays null.
        byte[][] ids = Reply.getPageIds(" 1K0aFFV3fK01V ");
        assertArrayEquals(new byte[] {10, -1}, ids[1]);
        assertArrayEquals(new byte[] {1}, ids[63]);
        assertNull(ids[0]);
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void pageIdOutsideTheTableThrows() {
        // Hex 40 is 64, one past the last slot.
        Reply.getPageIds("40K01V");
    }

    @Test
    public void replyTextListsItsPageIds() {
        Reply reply = new Reply();
        reply.questionNumber = 3;
        reply.pageNumber = 1;
        reply.pageIds[2] = new byte[] {1, 2};
        // Only page ids that are set are listed, as PIDn; an unset INVAL prints null.
        assertEquals("reply=[QNUM=3; PNUM=1; NNUM=0; QCTN=0; QCTA=0; INVAL=null; PID2=[1,2]]", reply.toString());
    }

    @Test
    public void replyItemTextStripsPadding() {
        ReplyItem item = new ReplyItem();
        item.replyId = 7;
        item.key = "k1".getBytes();
        item.answerType = 4;
        item.replyText = new byte[] {'y', 'e', 's', 0};
        // The trailing zero byte of the reply text is dropped.
        assertEquals("replyitem=[ASID=7; CKEY=k1; ATYP=4; RTXT=yes]", item.toString());
    }
}
