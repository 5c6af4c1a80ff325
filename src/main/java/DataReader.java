/*
 * Reads a run of big-endian ints from a data stream into a new array of the requested length.
 */
import java.io.DataInput;
import java.io.IOException;

public final class DataReader
{

	public static int[] readIntArray(DataInput input, int count) throws IOException
{
		int[] values = new int[count];

		for (int i = 0; i < count; i++)
{
			// A stream that ends early makes readInt throw an IOException, which passes to the
			// caller.
			values[i] = input.readInt();
		}

		return values;
	}
}
