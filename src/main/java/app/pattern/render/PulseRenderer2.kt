/*
 * Empty abstract base type that the instrument and percussion pulse renderers extend.
 */
package app.pattern.render

abstract class PulseRenderer2
