package app.events;

/**
 * A value of -1 means unset.
 */
public class Level
{
    public byte value;

    public Level()
    {
        value = -1;
    }

    /**
     * Only values 0 to 4 are kept, so Level((byte)7) stays -1.
     */
    public Level(byte byte0)
    {
        value = -1;
        boolean flag;
        if (byte0 >= 0 && byte0 <= 4)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        if (flag)
        {
            value = byte0;
        }
    }
}
