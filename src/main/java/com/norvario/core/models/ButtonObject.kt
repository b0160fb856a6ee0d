package com.norvario.core.models

/**
 * Every property is lateinit, so reading one before it is assigned throws.
 */
class ButtonObject {
	// Title of Button
	lateinit var title: String

	// Text color of Button
	lateinit var textColor: String

	// Background color of Button
	lateinit var backgroundColor: String

	// Object that determines what the button does
	lateinit var action: FeatureObject
}
