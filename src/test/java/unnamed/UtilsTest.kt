/*
 * Runs the utility helpers under Robolectric, so a main Looper and main thread exist, and pins the
 * exact exception class and message text of each failure. Most failing calls go through message,
 * which checks the exception class and returns its message; a null result means the helper threw
 * without a message. The thread test gathers its failures on a second thread and compares them
 * only after join. The memoizer tests count supplier calls to show that the supplier is evaluated
 * once.
 */
package unnamed

import android.os.Handler
import android.os.Looper

import com.squareup.moshi.Types

import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.concurrent.FutureTask

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.function.ThrowingRunnable
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Preconditions, index checks, formatting, thread checks, types, collections, memoizing and JSON.
@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    /**
     * assertThrows also accepts subclasses of the given type, and it returns the thrown instance,
     * whose message is read here.
     */
    private fun message(type: Class<out Throwable>, block: ThrowingRunnable) = assertThrows(type, block).message

    @Test
    fun preconditionsThrowTheirExceptionsWithTheirMessages() {
        checkStateBare(true)
        assertNull(message(IllegalStateException::class.java) { checkStateBare(false) })
        assertEquals("m", message(IllegalStateException::class.java) { checkStateWithMessage(false, "m") })
        // A null message is turned into the text "null" rather than left null.
        assertEquals("null", message(IllegalStateException::class.java) { checkStateNullable(false, null) })
        assertEquals("v", checkStateNotNullWithMessage("v", "m"))
        assertEquals("m", message(IllegalStateException::class.java) { checkStateNotNullWithMessage(null, "m") })
        assertEquals("null reference", message(NullPointerException::class.java) { checkNotNullReference(null) })
        assertEquals("m", message(IllegalArgumentException::class.java) { checkArgumentRecent(false, "m") })
        // Fails with NullPointerException, not IllegalArgumentException, and carries the given
        // message.
        assertEquals("m", message(NullPointerException::class.java) { checkArgumentNotNull(null, "m") })
        // A single space counts as not empty, so a blank string comes back unchanged.
        assertEquals(" ", checkNotEmpty(" "))
        assertEquals("Given String is empty or null",
                message(IllegalArgumentException::class.java) { checkNotEmpty("") })
        assertEquals("m", message(IllegalArgumentException::class.java) { checkNotEmptyWithMessage(null, "m") })
        // Uses full format rules: with 1 and 2, "%d of %02d" gives "1 of 02", padding the second
        // number to two digits.
        assertEquals("1 of 02", message(IllegalArgumentException::class.java) {
            checkArgumentFormatted(false, "%d of %02d", 1, 2)
        })
    }

    @Test
    fun indexChecksNameTheFirstBrokenRule() {
        // End may equal size, so start 2 and end 5 with size 5 pass.
        checkPositionIndexes(2, 5, 5)
        // Start 3 and end 2 are both inside size 5, so the reported rule is their order.
        assertEquals("end index (2) must not be less than start index (3)",
                message(IndexOutOfBoundsException::class.java) { checkPositionIndexes(3, 2, 5) })
        assertEquals("start index (-1) must not be negative",
                message(IndexOutOfBoundsException::class.java) { checkPositionIndexRange(-1, 2, 5) })
        assertEquals("end index (6) must not be greater than size (5)",
                message(IndexOutOfBoundsException::class.java) { checkPositionIndexRange(0, 6, 5) })
        // An index equal to size is a valid position, and it is returned.
        assertEquals(3, checkPositionIndexInSize(3, 3))
        assertEquals("index (4) must not be greater than size (3)",
                message(IndexOutOfBoundsException::class.java) { checkPositionIndexUpTo(4, 3) })
        assertNull(message(IndexOutOfBoundsException::class.java) { checkPositionIndex(5, 0, 5) })
        // An element index must be strictly below size, while a position index may equal it.
        assertEquals("index (3) must be less than size (3)",
                message(IndexOutOfBoundsException::class.java) { checkElementIndex(3, 3) })
        assertEquals("index (-1) must not be negative",
                message(IndexOutOfBoundsException::class.java) { checkElementIndexCompat(-1, 3) })
        // Returns the text instead of throwing it, with the given label in place of "index".
        assertEquals("x (-1) must not be negative", formatSizeMessage(-1, -1, "x"))
    }

    @Test
    fun negativeSizesThrowIllegalArgument() {
        // Each helper reports a negative size as IllegalArgumentException, not as an index error,
        // using the same text.
        assertEquals("negative size: -1", message(IllegalArgumentException::class.java) { checkElementIndex(0, -1) })
        assertEquals("negative size: -1", message(IllegalArgumentException::class.java) { checkElementIndexCompat(0, -1) })
        assertEquals("negative size: -1", message(IllegalArgumentException::class.java) { badPositionMessage(0, -1, "x") })
        assertEquals("negative size: -2", message(IllegalArgumentException::class.java) { checkPositionIndexInSize(1, -2) })
    }

    @Test
    fun lenientFormattingFillsPlaceholdersAndSurvivesBadArguments() {
        // Its toString throws, which shows that formatting writes a failed argument as its
        // identity and exception and goes on.
        val bomb = object {
            override fun toString(): String = throw IllegalStateException()
        }
        // Both formatters run through the same cases, so they must agree.
        for (format in listOf<(String, Array<Any?>) -> String>({ s, a -> lenientFormat(s, *a) },
                { s, a -> lenientToString(s, *a) })) {
            // Too few arguments leave the remaining %s as it is.
            assertEquals("1 and %s", format("%s and %s", arrayOf(1)))
            // Extra arguments go after the text in square brackets, separated by commas, with null
            // written as null.
            assertEquals("x 1 [2, null]", format("x %s", arrayOf(1, 2, null)))
            assertTrue(format("%s", arrayOf(bomb)).matches(Regex("<.+@\\p{XDigit}+ threw java.lang.IllegalStateException>")))
        }
        assertEquals("null", lenientFormat(null))
    }

    @Test
    fun threadChecksCompareTheCurrentLooper() {
        // The test runs on the main looper's thread, so the main-thread checks pass here.
        val handler = Handler(Looper.getMainLooper())
        checkMainThread("m")
        checkHandlerThread(handler)
        assertEquals("m", message(IllegalStateException::class.java) { checkNotMainThread("m") })

        // Filled on the other thread and compared after join, because a failed assertion on that
        // thread would not fail this test.
        val failures = mutableListOf<String?>()
        // A plain Thread has no Looper, which is why the last message reports a null current
        // looper.
        val other = Thread {
            checkNotMainThread("m")
            failures += message(IllegalStateException::class.java) { checkMainThread("m") }
            failures += message(IllegalStateException::class.java) { checkHandlerThreadWithMessage(handler, "h") }
            failures += message(IllegalStateException::class.java) { checkHandlerThread(handler) }
        }
        other.start()
        other.join()
        assertEquals(listOf("m", "h", "Must be called on " + Looper.getMainLooper().thread.name +
                " thread, but got null current looper."), failures)
    }

    /**
     * Exists only so that its generic return type, built by the JVM and not by Moshi, can be read
     * through getMethod, which finds public methods only.
     */
    fun listOfStrings(): List<String> = emptyList()

    @Test
    fun reflectionTypesResolveThroughMoshiUtil() {
        val arrayListOfStrings = Types.newParameterizedType(ArrayList::class.java, String::class.java)
        assertEquals(String::class.java, getCollectionElementType(arrayListOfStrings, ArrayList::class.java))
        val listOfStrings = javaClass.getMethod("listOfStrings").genericReturnType
        assertTrue(typesEqual(Types.newParameterizedType(List::class.java, String::class.java), listOfStrings))
        // The type arguments match but the raw types differ, so the types are not equal.
        assertFalse(typesEqual(arrayListOfStrings, listOfStrings))
        // The String[] class and a generic array type of String compare as equal.
        assertTrue(typesEqual(Array<String>::class.java, Types.arrayOf(String::class.java)))
        // The raw type of a generic array of List<String> is the List[] class.
        assertEquals(emptyArray<List<*>>().javaClass, getRawType(Types.arrayOf(listOfStrings)))
        // A wildcard "? extends Number" resolves to its upper bound.
        assertEquals(Number::class.java, getRawType(Types.subtypeOf(Number::class.java)))
    }

    @Test
    fun reflectionErrorsAreIllegalArguments() {
        // String has no Collection supertype, so the lookup fails with an IllegalArgumentException
        // that has no message.
        assertNull(message(IllegalArgumentException::class.java) {
            getSupertypeArgument(String::class.java, String::class.java, Collection::class.java)
        })
        assertEquals("Expected a Class, ParameterizedType, or GenericArrayType, but <null> is of type null",
                message(IllegalArgumentException::class.java) { getRawType(null) })
    }

    @Test
    fun collectionAndObjectHelpers() {
        assertTrue(equalsNullSafe(null, null) && equalsNullSafeA("a", "a") && !equalsNullSafeB("a", null))
        assertEquals("b", firstNonNull(null, "b"))
        assertEquals("Both parameters are null", message(NullPointerException::class.java) { firstNonNull<String>(null, null) })
        assertEquals("", nullToEmpty(null))
        val set = mutableSetOf(1)
        // Returns true because 2 was not yet in the set.
        assertTrue(addAllFromIterator(set, listOf(1, 2).iterator()))
        // 2 is already present, so the set is left unchanged and the call returns false.
        assertFalse(addAllFromIterator(set, listOf(2).iterator()))
        assertEquals(3, getLastElement(listOf(1, 2, 3)))
        // A set gives its last element in iteration order, just as a list does.
        assertEquals(3, getLastElement(linkedSetOf(1, 2, 3)))
        assertEquals("a", nextOrDefault(ImmutableItems("a", "b"), "z"))
        assertEquals("z", nextOrDefault(ImmutableItems(), "z"))
        assertEquals(0, hashObject(null))
        // The expected value traces the smear of 1: 1 times -862048943, rotated left by 15 bits,
        // then multiplied by 461845907.
        assertEquals(Integer.rotateLeft(-862048943, 15) * 461845907, smearHash(1))
        // The null adds nothing, so the result is the sum of the hash codes of the non-null
        // elements.
        assertEquals("a".hashCode() + "b".hashCode(), hashSetContents(setOf("a", null, "b")))
    }

    @Test
    fun collectionHelperErrors() {
        assertThrows(NoSuchElementException::class.java) { getLastElement(emptyList<Int>()) }
        assertThrows(NoSuchElementException::class.java) { getLastElement(emptySet<Int>()) }
        // A plain List makes nextOrDefault fail with ClassCastException instead of returning its
        // first element.
        assertThrows(ClassCastException::class.java) { nextOrDefault(listOf("a"), "z") }
    }

    @Test
    fun wrapSerializableMemoizesOnceAndNeverTwice() {
        var calls = 0
        val memoized = wrapSerializable(ValueSupplier { ++calls })
        assertEquals(1, memoized.get())
        assertEquals(1, memoized.get())
        assertEquals(1, calls)
        // Wrapping a memoized supplier again returns the same object instead of adding a second
        // layer.
        assertSame(memoized, wrapSerializable(memoized))
        // A supplier that is not serializable gets a memoizer that is not Serializable either.
        assertFalse(memoized is Serializable)
    }

    class SerializableSupplier : ValueSupplier<String>, Serializable {
        override fun get() = "value"
    }

    @Test
    fun serializableSupplierGetsSerializableMemoizer() {
        val memoized = wrapSerializable(SerializableSupplier())
        assertTrue(memoized is SerializableMemoizer<*>)
        assertSame(memoized, wrapSerializable(memoized))
        // Java serialization throws NotSerializableException for any field it cannot write, so
        // this line passes only if the whole memoizer serializes.
        ObjectOutputStream(ByteArrayOutputStream()).writeObject(memoized)
    }

    @Test
    fun toJsonStringWritesGsonJson() {
        // The output is compact, with no spaces, and the field appears under the name token.
        assertEquals("{\"token\":\"t\"}", toJsonString(Session("t")))
    }
}
