/*
 * Base for a chained hash set of int keys: buckets holds singly linked Node chains joined through
 * parent, each node holding its key in index. findEntry walks one chain to find a key, rehash
 * grows the table and relinks every node, and getKeys sizes its array from size, so size must
 * equal the number of chained nodes.
 */
package unnamed;

public abstract class IntHashSet
{
	protected Node[] buckets;
	protected int size = 0;

	public final int[] getKeys()
	{
		int i, j;
		int[] arr = new int[size];
		for (i = 0, j = 0; i < bucketCount; i++)
		{
			Node maping = buckets[i];
			while (maping != null)
			{
				arr[j++] = maping.index;
				maping = maping.parent;
			}
		}
		return arr;
	}

	protected final Node findEntry(int tag)
	{
		// A negative key gives a negative remainder, so it is negated: key -20 with 255 buckets
		// lands in bucket 20.
		int i = tag % bucketCount;
		if (i < 0)
			i = -i;
		Node maping = buckets[i];
		while (maping != null)
		{
			if (maping.index == tag)
				return maping;
			maping = maping.parent;
		}
		return null;
	}

	int bucketCount = 17;

	protected final void rehash()
	{
		if (autoRehash)
		{
			// Grows 255 buckets to 511; beyond 1073741824 the table stays as it is.
			int newBucketCount = 2 * bucketCount + 1;
			if (newBucketCount > 1073741824)
				return;
			Node[] newBuckets = new Node[newBucketCount];
			for (int i = 0; i < bucketCount; i++)
			{
				Node maping2 = buckets[i];
				while (maping2 != null)
				{
					Node maping3 = maping2.parent;
					int j = maping2.index % newBucketCount;
					if (j < 0)
						j = -j;
					Node newMaping = newBuckets[j];
					// Head insertion relinks the existing nodes without allocating, reversing
					// their order within each new chain.
					newBuckets[j] = maping2;
					maping2.parent = newMaping;
					maping2 = maping3;
				}
			}
			buckets = newBuckets;
			bucketCount = newBucketCount;
			threshold = (int) (loadFactor * bucketCount + 0.5F);
		}
	}

	private float loadFactor = 0.75F;
	int threshold = 0;
	private boolean autoRehash = true;
	private int initialCapacity = 17;

	public IntHashSet()
	{
		if (Float.isNaN(0.75F))
			throw new IllegalArgumentException("Invalid load factor");
		this.initialCapacity = 255;
		bucketCount = initialCapacity;
		loadFactor = 0.75F;
		// 255 buckets give (int) (191.25 + 0.5) = 191.
		threshold = (int) (0.75F * bucketCount + 0.5F);
		buckets = new Node[bucketCount];
		size = 0;
	}
}
