/*
 * An instrument keyed by its name as a NameKey, with a mutable program number.
 */
package app.sequencer.model

import util.identity.Identity

class Instrument(
    name: String,
    var program: Int,
) : Identity<NameKey>(NameKey(name))
