/*
 * Another name for the internal diagnostic ad unit format enum.
 */
package mediation.sdk.core.tracking.proto.event.model

typealias TrackedAdUnitFormat = mediation.sdk.internal.tracking.events.proto.model.DiagnosticAdUnitFormat
