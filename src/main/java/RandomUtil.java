/*
 * Wraps one shared Random with helpers that map its ints into small ranges.
 */
import java.util.Random;

public final class RandomUtil
{
  private static Random random;

  static {
    random = new Random();
  }

  /**
   * The result keeps the sign of the raw int, so it lies between -(range-1) and range-1.
   */
  final static int nextMod(int range)
  {
    return random.nextInt() % range;
  }

  final static int nextBounded(int exclusiveMax)
  {
    if (exclusiveMax == 1 || exclusiveMax == 0)
      return 0;
    else
      return Math.abs(random.nextInt() % exclusiveMax);
  }

  /**
   * Returns 0, not rangeStart, for an empty range or a rangeEnd of 0 or 1; otherwise nextRange(3,
   * 7) gives 3 to 6.
   */
  final static int nextRange(int rangeStart, int rangeEnd)
  {
    if (rangeEnd == 1 || rangeEnd == 0)
      return 0;
    if (rangeEnd <= rangeStart)
      return 0;
    else
      return rangeStart + Math.abs(random.nextInt() % (rangeEnd - rangeStart));
  }
}
