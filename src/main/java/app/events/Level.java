/*
 * Holds one byte level that is -1 by default, and also -1 when the constructor gets a value
 * outside 0 to 4.
 */
package app.events;

public class Level
{
    public byte value;

    public Level()
    {
        value = -1;
    }

    public Level(byte level)
    {
        value = -1;
        boolean flag;
        if (level >= 0 && level <= 4)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        if (flag)
        {
            value = level;
        }
    }
}
