// A startup script: runs as the mods load and registers a skill of the script's own, which the game's skill
// registry then holds (the host can be granted tensurajs:flame_sense like any other skill).
TensuraRegistration.registerSkill('flame_sense', { type: 'unique', modes: ['near', 'far'], iconCopyFrom: 'tensura:great_sage' })
