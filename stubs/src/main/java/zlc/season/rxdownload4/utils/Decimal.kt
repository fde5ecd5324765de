// Stand-in for RxDownload4's decimal helper (not served).
package zlc.season.rxdownload4.utils

import java.text.DecimalFormat

fun decimal(value: Double): String = DecimalFormat("0.##").format(value)
