/*
 * Caches resources by id and loads them either as whole class-path files or as entries of archive
 * files. get and put binary-search parallel key and value arrays, which are kept sorted by entry
 * number. loadIntArray reads lists of ids, and expandArray flattens lists nested inside them.
 * queue collects ids; flush expands them and passes them to loadAll, which sorts them, removes
 * duplicates and cached ids, and reads the rest. drain later releases that batch. Progress of
 * three weighted steps is reported through AppMain.dispatch, and each resource opening waits while
 * the suspended flag is set.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/*
 * Resource ids carry their type in bits 24-28, the archive number in bits 16-23
 * (255 means the current pack) and the entry number in the low 15 bits.
 */
public final class ResourceCache
{

	/**
	 * Archive number used when an id's archive field is 255.
	 */
	private static int currentPack;

	/**
	 * Holds only entry bits, because put stores entryOf(id); only the first count slots are in
	 * use.
	 */
	private static int[] keys;

	private static Object[] values;

	private static int count = 0;

	private static int[] targets;

	private static int[] progress;

	/**
	 * Step 0 expands the queued lists, step 1 deduplicates and step 2 reads entries; the weights
	 * add up to 100.
	 */
	private static int[] weights;

	private static int[] summary;

	private static int[] pending;

	private static int[] lastBatch;

	private static int pendingCount = 0;

	/**
	 * Volatile, so the polling loop in waitWhileSuspended sees a change made by another thread.
	 */
	private static volatile boolean suspended = false;

	public static boolean verbose;

	/**
	 * Nesting level of expandArray calls; only the outermost call counts progress.
	 */
	private static int depth = 0;

	static
{
		keys = new int[8];
		values = new Object[8];
		targets = new int[3];
		progress = new int[3];
		weights = new int[] {20, 10, 70};
		summary = new int[2];
	}

	public static void setCurrentPack(int pack)
{
		currentPack = pack;
	}

	private static void resetProgress()
{
		for (int i = 0; i < 3; i++)
{
			targets[i] = progress[i] = 0;
		}

		// Reports 0 of 100 once every step is cleared.
		addProgress(0, 0);
	}

	private static void setTarget(int i, int target)
{
		targets[i] = target;
		progress[i] = 0;
	}

	// Reports the weighted progress of the three loading steps.
	private static void addProgress(int i, int amount)
{
		progress[i] += amount;
		int done = 0;
		int total = 0;

		for (int j = 0; j < 3; j++)
{
			if (targets[j] > 0)
{
				// Each step adds its share with integer division. Targets {4,2,10} with progress
				// {4,1,5} give 20 + 5 + 35 = 60 of 100.
				done += progress[j] * weights[j] / targets[j];
			}

			total += weights[j];
		}

		summary[0] = done;
		summary[1] = total;
		AppMain.dispatch(-2000000003, -1, summary);
	}

	private static void completeStep(int i)
{
		// Fills the step to its target, so its full weight counts even when fewer units were
		// reported.
		addProgress(i, targets[i] - progress[i]);
	}

	public static void clear()
{
		keys = new int[8];
		values = new Object[8];
		count = 0;
	}

	public static void release(int id)
{
		// Ids with bit 30 set are left in the cache.
		if ((id & 1073741824) != 0)
{
			return;
		}
		else
{
			releaseEntry(id);
			return;
		}
	}

	private static void releaseEntry(int id)
{
		if (typeOf(id) == 83886080)
{
			// Makes sure the list itself is cached, so its member ids can be released below.
			loadIntArray(id);
		}

		int index;

		if ((index = GameUtils.binarySearch(keys, id, 32767, count)) >= 0)
{
			Object value = values[index];
			values[index] = null;
			// moves the freed slot to the end before shrinking
			keys[index] = Integer.MAX_VALUE;
			// The sort starts at index because the keys before it are still in order. Each later
			// key moves down past the freed key, whose masked value is 32767.
			insertionSort(keys, values, 32767, index, count);
			count--;
			resize();

			switch (typeOf(id))
{
				case 83886080:
					int[] ids = (int[])value;

					for (int j = 0; j < ids.length; j++)
{
						// Nested lists are released the same way, recursively, and keep ids with
						// bit 30 set.
						release(ids[j]);
					}

					break;
			}
		}
	}

	private static Object get(int id)
{
		int index;
		return (index = GameUtils.binarySearch(keys, id, 32767, count)) < 0 ? null : values[index];
	}

	private static void put(int id, Object value)
{
		int index;
		if ((index = GameUtils.binarySearch(keys, id, 32767, count)) < 0)
{
			// Appends at count and then sorts only that slot into place. A free slot always
			// exists, because resize doubles the arrays as soon as count reaches their length.
			values[count] = value;
			keys[count] = entryOf(id);
			insertionSort(keys, values, 32767, count, ++count);
			resize();
		}
		else
{
			values[index] = value;
		}
	}

	private static void resize()
{
		int size = values.length;
		int newSize = values.length >> 1;

		// Doubles when full and halves when fewer than half the slots are used, but never goes
		// below 8. With length 16 and count 7 the size becomes 8; with length 8 and count 3 it
		// stays 8.
		if (count >= values.length)
{
			size = size << 1;
		}
		else if (count < newSize)
{
			size = newSize;
		}

		if (size == values.length || size < 8)
{
			return;
		}
		else
{
			int[] newKeys = new int[size];
			System.arraycopy(keys, 0, newKeys, 0, count);
			keys = newKeys;
			Object[] newValues = new Object[size];
			System.arraycopy(values, 0, newValues, 0, count);
			values = newValues;
			return;
		}
	}

	private static void insertionSort(int[] ks, Object[] vs, int mask, int from, int to)
{
		for (int k = from; k < to; k++)
{
			int key = ks[k];
			Object value = vs[k];
			int masked = key & mask;
			int m;

			// The strict comparison keeps equal keys in their existing order.
			for (m = k; m > 0 && (ks[m - 1] & mask) > masked; m--)
{
				ks[m] = ks[m - 1];
				vs[m] = vs[m - 1];
			}

			ks[m] = key;
			vs[m] = value;
		}
	}

	private static int[] uniqueSorted(int[] ids, int mask)
{
		// The ids must not be empty, since the copy below always takes at least one element;
		// loadAll checks this. Duplicates are removed only when they sit next to each other after
		// sorting, so {7,3,7} becomes {3,7}.
		GameUtils.quickSort(ids, 0, ids.length - 1, mask);
		int length = ids.length;
		int unique = 0;

		for (int i = 1; i < length; i++)
{
			if (ids[i] != ids[unique])
{
				ids[++unique] = ids[i];
			}
		}

		int[] result = new int[unique + 1];
		System.arraycopy(ids, 0, result, 0, unique + 1);
		return result;
	}

	private static int[] removeLoaded(int[] ids)
{
		int length = ids.length;
		int remaining = length;

		for (int i = 0; i < length; i++)
{
			if (get(ids[i]) != null)
{
				// Zero works as the marker because the loaders treat id 0 as no resource.
				ids[i] = 0;
				remaining--;
			}
		}

		if (remaining == length)
{
			return ids;
		}
		else if (remaining == 0)
{
			return null;
		}
		else
{
			int result[] = new int[remaining];
			int j = -1;

			for (int i = 0; i < length; i++)
{
				if (ids[i] != 0)
{
					result[++j] = ids[i];
				}
			}

			return result;
		}
	}

	public static byte[] loadBytes(int id)
{
		return loadBytesCached(id, true);
	}

	private static byte[] loadBytesCached(int id, boolean useCache)
{
		// Ids 32767 and 0 mean no resource.
		if (id != 32767 && id != 0)
{
			Object cached;
			byte[] bytes;

			// loadAll passes false, since it has already removed cached ids.
			if ((cached = useCache ? get(id) : null) != null)
{
				bytes = (byte[])cached;
			}
			else if ((bytes = loadPacked(id)) == null)
{
				waitWhileSuspended();
				byte[] buffer = new byte[512];
				InputStream stream = openResource(id);
				ByteArrayOutputStream out = new ByteArrayOutputStream(256);

				try
{
					int read;

					// Copies the whole file through a 512-byte buffer.
					while ((read = stream.read(buffer)) > 0)
{
						out.write(buffer, 0, read);
					}

					stream.close();
					out.close();
					bytes = out.toByteArray();
				}
				catch (IOException e)
{
					throw new RuntimeException();
				}
			}

			return bytes;
		}
		else
{
			return null;
		}
	}

	public static InputStream openStream(int id)
{
		if (id != 32767 && id != 0)
{
			Object cached;
			byte[] bytes;
			// Tries the cache first, then an archive entry, then a direct file stream. A directly
			// opened file is not cached here.
			return (bytes = (cached = get(id)) != null ? (byte[])cached : loadPacked(id)) == null
					? openResource(id) : new ByteArrayInputStream(bytes);
		}
		else
{
			return null;
		}
	}

	private static InputStream openResource(int id)
{
		waitWhileSuspended();
		// The path is "/" followed by the entry number in hex, so entry 300 becomes "/12c".
		String path = (new StringBuffer()).append("/").append(Integer.toHexString(entryOf(id))).toString();
		return "/".getClass().getResourceAsStream(path);
	}

	// Ids with bit 29 set are stored inside an archive file.
	private static byte[] loadPacked(int id)
{
		byte[] bytes = null;

		if ((id & 536870912) != 0)
{
			readEntries(new int[] {id}, 0);
			bytes = (byte[])get(id);
		}

		return bytes;
	}

	public static int[] loadIntArray(int id)
{
		if (id == 32767 || id == 0)
{
			return null;
		}
		else
{
			Object cached;

			if ((cached = get(id)) != null)
{
				// The cached raw list is expanded into a new array, as on the first load.
				return expandArray((int[])cached, 0, ((int[])cached).length);
			}
			else
{
				int length;
				int[] ints;

				try
{
					DataInputStream stream;
					// The list format is an unsigned short count followed by that many ints.
					length = (stream = new DataInputStream(openStream(id))).readUnsignedShort();
					ints = DataReader.readIntArray(stream, length);
					stream.close();
				}
				catch (IOException e)
{
					throw new RuntimeException();
				}

				// The raw list is cached, while callers get the flattened copy.
				put(id, ints);
				return expandArray(ints, 0, length);
			}
		}
	}

	private static int[] expandArray(int[] ids, int from, int to)
{
		int depthAtStart = depth++;
		int size = to - from;
		int k = 0;
		int[] flat = new int[size];
		Vector parts = new Vector(size);

		while (from < to)
{
			int id;

			// Ids {A, L, B}, where list L holds {C, D}, give flat {A,0,B} and size 3+2-1 = 4. The
			// result is {C,D,A,B}, with nested members placed first.
			switch (typeOf(id = ids[from]))
{
				case 83886080:
					int nested[] = loadIntArray(id);
					parts.addElement(nested);
					size += nested.length;
					// falls through: the nested list's own slot becomes empty and is taken off

				case 100663296:
					// Type 6 ids are zeroed and left out of the flattened result and its size.
					id = 0;
					size--;
					break;
			}

			flat[k] = id;

			if (depthAtStart == 0)
{
				addProgress(0, 1);
			}

			from++;
			k++;
		}

		parts.addElement(flat);
		int n = 0;
		int[] result = new int[size];

		for (int p = 0; p < parts.size(); p++)
{
			int[] part = (int[])parts.elementAt(p);

			for (int q = 0; q < part.length; q++)
{
				if (part[q] != 0)
{
					result[n++] = part[q];
				}
			}
		}

		depth--;
		return result;
	}

	// Reads the requested entries of one archive; returns the index of the first id not read.
	private static int readEntries(int[] ids, int start)
{
		int startIndex = start;
		int length = ids.length;
		int archive;
		// Bits 16-23 select the archive, which is opened as a file named by that number in hex.
		if ((archive = (ids[start] & 0xff0000) >> 16) == 255)
{
			archive = currentPack;
		}

		DataInputStream stream = new DataInputStream(openResource(archive));

		try
{
			// The header is a flags short whose bit 15 marks a packed archive, an entry count, and
			// an optional base. Then come one offset per entry (each preceded by its own id when
			// not packed) and a final end offset.
			boolean packed = (stream.readUnsignedShort() & 32768) != 0;
			int entryCount;
			int entryIds[] = new int[entryCount = stream.readUnsignedShort()];
			int offsets[] = new int[entryCount + 1];
			int sharedBase = 0;

			// packed archives hold consecutive entry numbers from one base
			if (packed)
{
				sharedBase = stream.readUnsignedShort();
			}

			for (int entry = 0; entry < entryCount; entry++)
{
				entryIds[entry] = packed ? sharedBase + entry : stream.readUnsignedShort();
				offsets[entry] = stream.readInt();
			}

			offsets[entryCount] = stream.readInt();
			int skip = 0;

			// This is a single pass, so the ids from start on must follow the archive's entry
			// order; loadAll gets that order by sorting. The pass stops when either list runs out.
			for (int j = 0; j < entryCount && startIndex < length; j++)
{
				waitWhileSuspended();
				// Entry size is the difference between consecutive offsets.
				int size = offsets[j + 1] - offsets[j];

				if (entryIds[j] == entryOf(ids[startIndex]))
{
					if (skip > 0)
{
						// Unwanted entries' sizes accumulate and are skipped just before the next
						// wanted one, since data is read strictly in sequence.
						// skip may pass over fewer bytes than asked; the rest is read and dropped.
						stream.readFully(new byte[skip - (int) stream.skip(skip)]);
						skip = 0;
					}

					Object value;

					// Type-1 entries are read with readUTF and uppercased; a character is left
					// unchanged if its uppercase form is '\277'.
					if (typeOf(ids[startIndex]) != 16777216)
{
						value = new byte[size];
						int filled = 0;
						int read;

						// Stops at end of stream, leaving any unread tail as zeros.
						do
{
							read = stream.read((byte[])value, filled, size - filled);
						} while (read != -1 && (filled += read) < size);
					}
					else
{
						char[] chars = stream.readUTF().toCharArray();

						for (int c = 0; c < chars.length; c++)
{
							char upper;
							if ((upper = Character.toUpperCase(chars[c])) != '\277')
{
								chars[c] = upper;
							}
						}

						value = new String(chars);
					}

					put(ids[startIndex], value);
					startIndex++;

					// Single-id loads do not move the progress bar.
					if (length > 1)
{
						addProgress(2, 1);
					}

					continue;
				}

				skip += size;
			}

			stream.close();
		}
		catch (IOException e)
{
			try
{
				stream.close();
			}
			catch (IOException closing) { }
			throw new RuntimeException();
		}

		// Throws when no requested entry was found, so loadAll cannot loop on the same index.
		if (startIndex == start)
{
			throw new RuntimeException();
		}
		else
{
			return startIndex;
		}
	}

	public static void preload(int id)
{
		loadAll(loadIntArray(id));
	}

	private static int[] loadAll(int[] ids)
{
		if (ids.length > 0)
{
			// Step 1 has two units, one after sorting and one after removing cached ids.
			setTarget(1, 2);
			// This mask keeps the archive bits 16-23 and the entry bits 0-14, so ids are grouped
			// by archive as readEntries needs.
			int[] unique = uniqueSorted(ids, 16744447);
			addProgress(1, 1);
			ids = removeLoaded(unique);
			completeStep(1);

			if (ids != null)
{
				setTarget(2, ids.length);

				for (int i = 0; i < ids.length;)
{
					int id;

					if (((id = ids[i]) & 536870912) != 0)
{
						// Reads as many consecutive ids from one archive as it can and returns the
						// next index to handle.
						i = readEntries(ids, i);
					}
					else
{
						put(id, loadBytesCached(id, false));
						i++;
						addProgress(2, 1);
					}
				}

				completeStep(2);
			}
		}

		// Returns the ids actually loaded, or null when all were already cached.
		return ids;
	}

	public static String loadString(int id)
{
		// In verbose mode, archive ids whose archive field is 255 return their number as text.
		if (verbose && (id & 536870912) != 0 && (id & 16711680) == 16711680)
{
			return String.valueOf(id);
		}
		else if (id == 32767 || id == 0)
{
			return null;
		}
		else
{
			Object cached;
			if ((cached = get(id)) == null)
{
				loadAll(new int[] {id});
				cached = get(id);
			}

			return (String)cached;
		}
	}

	public static void queue(int id)
{
		if (id != 32767 && id != 0)
{
			if (pending == null)
{
				// On first use the buffer gets at least 8 slots.
				pending = new int[Math.max(8, pendingCount >> 1)];
				pendingCount = 0;
			}

			pending[pendingCount++] = id;

			// Grows when full, so the next queue always has a free slot.
			if (pendingCount >= pending.length)
{
				int[] grown = new int[pending.length << 1];
				System.arraycopy(pending, 0, grown, 0, pending.length);
				pending = grown;
			}

			return;
		}
	}

	public static void flush()
{
		resetProgress();

		if (pending == null)
{
			return;
		}
		else
{
			setTarget(0, pendingCount);
			// Each queued id counts as one unit of step 0, because this is the outermost
			// expansion.
			int[] expanded = expandArray(pending, 0, pendingCount);
			completeStep(0);
			pendingCount = 0;
			lastBatch = loadAll(expanded);
			return;
		}
	}

	public static void drain()
{
		if (lastBatch != null)
{
			// Releases in reverse order of loading.
			for (int i = lastBatch.length - 1; i >= 0; i--)
{
				release(lastBatch[i]);
			}

			lastBatch = null;
		}
	}

	// Waits as long as the suspended flag is set.
	private static void waitWhileSuspended()
{
		while (suspended)
{
			try
{
				// Polls every 500 ms until setSuspended(false) is called.
				Thread.sleep(500L);
			}
			catch (InterruptedException e) { }
		}
	}

	public static void setSuspended(boolean suspended)
{
		ResourceCache.suspended = suspended;
	}

	public static int typeOf(int id)
{
		// Keeps bits 24-28, so 0x05000123 gives 83886080, the list type.
		return id & 0x1f000000;
	}

	public static int entryOf(int id)
{
		return id & 32767;
	}

	public static Object load(int id)
{
		// Type-1 ids load as strings, types 2 and 6 go to ResourceFactory.fromId, and all other
		// types load as raw bytes.
		switch (typeOf(id))
{
			case 16777216:
				return loadString(id);

			case 33554432:
			case 100663296:
				return ResourceFactory.fromId(id);
		}

		return loadBytes(id);
	}
}
