// A server script: runs when the server starts, before players join, and logs a value from a TensuraJS binding global.
console.info('TensuraRecipe.kilnMeltingType() = ' + TensuraRecipe.kilnMeltingType())

// Logs each magicule change that TensuraPlayerBinding posts to the TensuraJSEvents group.
TensuraJSEvents.playerMagiculeChange(event => console.info('playerMagiculeChange: ' + event.entity.name + ' '
    + event.oldMagicule + ' -> ' + event.newMagicule + ' of ' + event.maxMagicule))

// When a player logs in, give them a magicule maximum of 1000 once and 100 magicules each time, through the binding.
const TensuraPlayer = Java.loadClass('com.renravia.tensurajs.bindings.TensuraPlayerBinding')
PlayerEvents.loggedIn(event => {
    if (TensuraPlayer.getMaxMagicule(event.player) < 1000) TensuraPlayer.setMaxMagicule(event.player, 1000)
    TensuraPlayer.addMagicule(event.player, 100)
})
