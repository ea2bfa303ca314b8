/*
 * Mutable integer point with copy, move and comparison helpers; it can also be read from a binary
 * stream as two 32-bit values.
 */
package app.geom;

import app.text2.BinaryReader;
import com.calralix.core.jcore.util.ValueUtil;

public class Point2
{
    public int posX;
    public int posY;

    public Point2(int x, int y)
    {
        posX = x;
        posY = y;
    }

    public void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

    /**
     * Adds an offset rather than setting the value: posX 3 with moveX(-5) gives -2.
     */
    public void moveX(int x)
    {
        posX += x;
    }

    public void moveY(int y)
    {
        posY += y;
    }

    public Point2(Point2 other)
    {
        posX = other.posX;
        posY = other.posY;
    }

    public Point2()
    {
    }

    public void setX(int x)
    {
        posX = x;
    }

    public int getX()
    {
        return posX;
    }

    public int getY()
    {
        return posY;
    }

    public void copyFrom(Point2 other)
    {
        posX = other.posX;
        posY = other.posY;
    }

    public boolean equalsPosition(Point2 other)
    {
        // Compares coordinates only and throws if other is null.
        return other.posX == posX && other.posY == posY;
    }

    public Point2(BinaryReader reader)
    {
        this(reader, true);
    }

    public Point2(BinaryReader reader, boolean isJava)
    {
        // X is read before Y, each narrowed to int.
        posX = (int)ValueUtil.identity(reader.readUInt32());
        posY = (int)ValueUtil.identity(reader.readUInt32());
    }
}
