package ai.jetbrains.code.prompt.concepts.time.prompt

import java.time.LocalDate

/**
 * Today's date from the system clock, as ISO `yyyy-MM-dd`.
 */
public fun date(): String = LocalDate.now().toString()
