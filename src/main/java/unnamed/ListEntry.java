/*
 * Holds an entry's name, path and count, where the count is kept as text that defaults to "1" when
 * no quantity is given and is parsed on each getCount call.
 */
package unnamed;

public final class ListEntry
{
    String name;
    String path;
    String countText = "1";

    ListEntry(String name, String path, String quantity)
    {
        this.name = name;
        this.path = path;
        if (quantity != null) countText = quantity;
    }

    public final String getName()
    {
        return name;
    }

    public final int getCount()
    {
        return Integer.parseInt(countText);
    }

    public final String getPath()
    {
        return path;
    }
}
