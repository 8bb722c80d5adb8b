package org.tormetia.wide.home

data class TutorialStep(
    val stepNumber: Int,
    val title: String,
    val description: String
)
