package org.tormetia.wide.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A ring of sweepAngle degrees drawn in trackColor from the top, with the share given by progress
 * (0 to 1) drawn over it in indicatorColor.
 */
@Composable
fun BeautifulCircularProgressIndicator(
    modifier: Modifier = Modifier,
    progress: Float,
    strokeWidth: Dp,
    indicatorColor: Color,
    trackColor: Color,
    strokeCap: StrokeCap,
    sweepAngle: Float
) {
    Canvas(modifier = modifier.size(24.dp)) {
        val stroke = Stroke(width = strokeWidth.toPx(), cap = strokeCap)
        drawArc(trackColor, -90f, sweepAngle, false, style = stroke)
        drawArc(indicatorColor, -90f, sweepAngle * progress, false, style = stroke)
    }
}
