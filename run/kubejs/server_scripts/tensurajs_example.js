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

// At each login: make a newcomer human with 500 aura, log race, aura and EP, and grant, check and revoke a skill
// through the TensuraRace and TensuraSkills globals (an unknown skill id is refused).
PlayerEvents.loggedIn(event => {
    const player = event.player
    if (TensuraRace.getRace(player) == 'unknown') TensuraRace.setRace(player, 'tensura:human', false)
    if (TensuraPlayer.getMaxAura(player) < 500) TensuraPlayer.setMaxAura(player, 500)
    TensuraPlayer.setAura(player, 500)
    console.info('race: ' + TensuraRace.getRace(player) + ', aura: ' + TensuraPlayer.getCurrentAura(player)
        + ', EP: ' + TensuraPlayer.getCurrentEP(player))
    console.info('grant tensura:endure: ' + TensuraSkills.grantSkill(player, 'tensura:endure')
        + ', has it: ' + TensuraSkills.hasSkill(player, 'tensura:endure')
        + ', revoke: ' + TensuraSkills.revokeSkill(player, 'tensura:endure')
        + ', has it: ' + TensuraSkills.hasSkill(player, 'tensura:endure'))
    console.info('grant tensura:no_such_skill: ' + TensuraSkills.grantSkill(player, 'tensura:no_such_skill'))
})
