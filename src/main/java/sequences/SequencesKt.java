/*
 * A static facade with no logic of its own: every method forwards its arguments unchanged and
 * returns the delegate's result. The builder goes to AdItemGroup; iterator wrapping, single-use
 * wrapping and the empty sequence go to SequenceHelpers; all other operations go to
 * SequenceOperations, which this class also extends.
 */
package sequences;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function2;

import functions.Function1;

public abstract class SequencesKt extends SequenceOperations {

  /**
   * The block is handed straight to AdItemGroup.sequence.
   */
  public static Sequence sequence(Function2 block) {
    return AdItemGroup.sequence(block);
  }

  public static Sequence asSequence(Iterator iterator) {
    return SequenceHelpers.asSequence(iterator);
  }

  public static Sequence constrainOnce(Sequence sequence) {
    return SequenceHelpers.constrainOnce(sequence);
  }

  public static Sequence emptySequence() {
    return SequenceHelpers.emptySequence();
  }

  public static Iterable asIterable(Sequence sequence) {
    return SequenceOperations.asIterable(sequence);
  }

  public static Sequence drop(Sequence sequence, int count) {
    return SequenceOperations.drop(sequence, count);
  }

  public static Object elementAt(Sequence sequence, int index) {
    return SequenceOperations.elementAt(sequence, index);
  }

  public static Sequence filter(Sequence sequence, Function1 predicate) {
    return SequenceOperations.filter(sequence, predicate);
  }

  /**
   * All nine arguments pass through untouched, including mask and marker, so any handling of them
   * happens in SequenceOperations.joinToString.
   */
  public static String joinToString(Sequence sequence, CharSequence separator, CharSequence prefix,
      CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
    return SequenceOperations.joinToString(sequence, separator, prefix, postfix, limit, truncated, transform, mask, marker);
  }

  public static Sequence map(Sequence sequence, Function1 transform) {
    return SequenceOperations.map(sequence, transform);
  }

  public static Sequence filterNot(Sequence sequence, Function1 predicate) {
    return SequenceOperations.filterNot(sequence, predicate);
  }

  /**
   * The comparator is passed as given, and the ordering is decided entirely by the delegate.
   */
  public static Sequence sorted(Sequence sequence, Comparator comparator) {
    return SequenceOperations.sorted(sequence, comparator);
  }

  public static List toList(Sequence sequence) {
    return SequenceOperations.toList(sequence);
  }
}
