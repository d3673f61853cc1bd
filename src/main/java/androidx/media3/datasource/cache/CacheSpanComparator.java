/*
 * Bundles several unrelated orderings into one Comparator, with the token fixed at construction
 * choosing both the branch compare runs and the type it casts each argument to. Arguments of the
 * wrong type for the token fail with ClassCastException. Some branches sort ascending and others
 * descending by swapping left and right in the inner compare call, so the direction must be read
 * case by case.
 */
package androidx.media3.datasource.cache;

import androidx.media3.extractor.metadata.mp4.SlowMotionData;

import app.core.IndexedItem;
import app.core.ItemKey;
import app.core.Money;
import app.core.MusicPlatformLyricsService;
import app.core.PendingMutation;
import app.core.ScheduleEntry;
import app.core.TrackMetadata;
import app.core.TrackRecord;

import fm.shiyin.android.MainActivity;

import java.util.Comparator;

/**
 * {@link Comparator} cases selected by {@code token}, covering cache spans, slow motion
 * segments and several app record types.
 */
public final class CacheSpanComparator implements Comparator {

  /** Selects which comparison this instance applies. */
  public final int token;

  /** Constructs a comparator bound to the given selector. */
  public CacheSpanComparator(int token) {
    this.token = token;
  }

  @Override
  public final int compare(final Object left, final Object right) {
    switch (token) {
      case 3:
        {
          Money leftMoney = (Money) left;
          Money rightMoney = (Money) right;
          // Ascending by amount; Double.compare puts NaN after every number and -0.0 before 0.0.
          int result = Double.compare(leftMoney.amount, rightMoney.amount);


          return result;
        }

      case 1:
        {
          SlowMotionData.Segment leftSegment = (SlowMotionData.Segment) left;
          SlowMotionData.Segment rightSegment = (SlowMotionData.Segment) right;
          // Reuses the segment type's own ordering: start time, then end time, then divisor.
          int result = SlowMotionData.Segment.BY_START_THEN_END_THEN_DIVISOR.compare(leftSegment, rightSegment);


          return result;
        }

      case 0:
        {
          // Least recently touched spans come first: timestamps 100 and 250 give a negative
          // result, so 100 sorts ahead; only equal timestamps fall back to CacheSpan's own
          // compareTo.
          return ((CacheSpan) left).lastTouchTimestamp == ((CacheSpan) right).lastTouchTimestamp ? ((CacheSpan) left).compareTo((CacheSpan) right) : Long.compare(((CacheSpan) left).lastTouchTimestamp, ((CacheSpan) right).lastTouchTimestamp);
        }

      case 7:
        {
          TrackRecord leftRecord = (TrackRecord) left;
          TrackRecord rightRecord = (TrackRecord) right;
          // Oldest timestamp first; the default branch below is the same comparison reversed.
          int result = Long.compare(leftRecord.timestamp, rightRecord.timestamp);


          return result;
        }

      case 6:
        {
          IndexedItem leftItem = (IndexedItem) left;
          IndexedItem rightItem = (IndexedItem) right;
          // Descending by score, then descending by key type, then ascending by key id: scores 5
          // and 9 give Integer.compare(9, 5) > 0, so the 9 sorts first.
          int result;
          int rightScore = rightItem.score;
          int leftScore = leftItem.score;
          if (leftScore == rightScore) {
            ItemKey leftKey = leftItem.key;
            ItemKey rightKey = rightItem.key;
            int rightPriority = rightKey.type;
            int leftPriority = leftKey.type;
            if (leftPriority == rightPriority) {
              result = leftKey.id.compareTo(rightKey.id);
            } else {
              result = Integer.compare(rightPriority, leftPriority);
            }
          } else {
            result = Integer.compare(rightScore, leftScore);
          }


          return result;
        }

      case 4:
        {
          TrackMetadata leftMetadata = (TrackMetadata) left;
          TrackMetadata rightMetadata = (TrackMetadata) right;
          // Arguments are swapped, so higher confidence sorts first.
          int result = Double.compare(rightMetadata.confidence, leftMetadata.confidence);


          return result;
        }

      case 5:
        {
          ScheduleEntry leftEntry = (ScheduleEntry) left;
          ScheduleEntry rightEntry = (ScheduleEntry) right;
          int result;
          // Folds major and minor into one number: major 2, minor 3 gives 23. Minors of 10 or more
          // overlap the next major (major 1, minor 13 also gives 23), which is the only way totals
          // can tie while minors differ and reach the check below.
          int leftTotal = (leftEntry.major * 10) + leftEntry.minor;
          int rightTotal = (rightEntry.major * 10) + rightEntry.minor;
          if (leftTotal != rightTotal) {
            // Higher combined value sorts first.
            result = Integer.compare(rightTotal, leftTotal);
          } else {
            int leftMinor = leftEntry.minor;
            int rightMinor = rightEntry.minor;
            if (leftMinor != rightMinor) {
              result = Integer.compare(rightMinor, leftMinor);
            } else {
              ItemKey leftKey = leftEntry.key;
              ItemKey rightKey = rightEntry.key;
              int leftPriority = leftKey.type;
              int rightPriority = rightKey.type;
              // With equal totals and minors, higher key type comes first and key id breaks the
              // last tie in ascending order.
              if (leftPriority != rightPriority) {
                result = Integer.compare(rightPriority, leftPriority);
              } else {
                result = leftKey.id.compareTo(rightKey.id);
              }
            }
          }


          return result;
        }

      case 2:
        {
          PendingMutation leftMutation = (PendingMutation) left;
          PendingMutation rightMutation = (PendingMutation) right;
          // Mutations are ordered by type; unknown types sort last.
          int leftOrder;
          // A switch on a String throws NullPointerException when type is null, so every mutation
          // needs a type.
          switch (leftMutation.type) {
            case "upsert_group":
              leftOrder = 0;
              break;
            case "upsert_station":
              leftOrder = 1;
              break;
            case "delete_station":
              leftOrder = 2;
              break;
            case "delete_group":
              leftOrder = 3;
              break;
            case "reorder":
              leftOrder = 4;
              break;
            case "clear_recognition":
              leftOrder = 5;
              break;
            case "upsert_recognition":
              leftOrder = 6;
              break;
            case "delete_recognition":
              leftOrder = 7;
              break;
            default:
              leftOrder = 8;
              break;
          }
          int rightOrder;
          // This table must match the one for leftOrder, or the same type would get two ranks and
          // the ordering would stop being consistent.
          switch (rightMutation.type) {
            case "upsert_group":
              rightOrder = 0;
              break;
            case "upsert_station":
              rightOrder = 1;
              break;
            case "delete_station":
              rightOrder = 2;
              break;
            case "delete_group":
              rightOrder = 3;
              break;
            case "reorder":
              rightOrder = 4;
              break;
            case "clear_recognition":
              rightOrder = 5;
              break;
            case "upsert_recognition":
              rightOrder = 6;
              break;
            case "delete_recognition":
              rightOrder = 7;
              break;
            default:
              rightOrder = 8;
              break;
          }


          // Mutations of the same type compare as 0, so a stable sort such as List.sort keeps
          // their input order.
          return Integer.compare(leftOrder, rightOrder);
        }

      default:
        {
          // Any token outside 0 to 7 sorts newest timestamp first.
          TrackRecord leftRecord = (TrackRecord) left;
          TrackRecord rightRecord = (TrackRecord) right;
          int result = Long.compare(rightRecord.timestamp, leftRecord.timestamp);


          return result;
        }
    }
  }

  /** Constructs the schedule entry comparator. */
  public CacheSpanComparator(MusicPlatformLyricsService ranking) {
    // The ranking argument is not stored; this constructor only fixes the token to 5.
    this.token = 5;
  }
}
