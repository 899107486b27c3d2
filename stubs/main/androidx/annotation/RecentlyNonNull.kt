// Stand-in for androidx.annotation.RecentlyNonNull, which no served artifact holds.
package androidx.annotation

@Retention(AnnotationRetention.BINARY)
annotation class RecentlyNonNull
