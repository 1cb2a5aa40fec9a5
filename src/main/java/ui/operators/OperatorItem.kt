package ui.operators

/** A district (with its state), city or bank of the onboarding pickers; type tells which. */
class OperatorItem(val id: String, val name: String, val type: String, val stateId: String)
