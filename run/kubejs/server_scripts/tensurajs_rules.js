// A server script with rules of the mod's own: truly-unique caps, flight, death drops and karma colours.

// At most one player at a time holds Great Sage; setting a cap turns the better truly unique system on, so
// /bettertruly permgrant can hand it out as a permanent extra.
BetterTrulyUnique.setSkillCap('great_sage', 1)

// Nobody who holds Great Sage may fly.
const Flight = Java.loadClass('com.renravia.tensurajs.bindings.TensuraFlightBinding')
Flight.blockSkillFlight('great_sage', player => true)

// A player who dies keeps their diamonds.
const Drops = Java.loadClass('com.renravia.tensurajs.bindings.TensuraItemDropBinding')
Drops.preventItemDrop('minecraft:diamond', null)

// At each login the player takes off (as a flying race would), and karma is turned on at -5: the tab list shows
// the name in yellow. (A player whose karma is -4 or more keeps the whole inventory at death.)
const Karma = Java.loadClass('com.renravia.tensurajs.bindings.TensuraKarmaBinding')
PlayerEvents.loggedIn(event => {
    const abilities = event.player.m_150110_()
    abilities.f_35936_ = true
    abilities.f_35935_ = true
    event.player.m_6885_()
    event.player.persistentData.m_128379_('tensurajs_karma_initialized', true)
    Karma.setKarma(event.player, -5)
})
