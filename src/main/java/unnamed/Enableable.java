/*
 * Base class whose protected enabled flag starts true on construction.
 */
package unnamed;

public abstract class Enableable
{
	protected boolean enabled;

	public Enableable()
	{
		enabled = true;
	}
}
