// A server script: runs when the server starts, before players join, and logs a value from a TensuraJS binding global.
console.info('TensuraRecipe.kilnMeltingType() = ' + TensuraRecipe.kilnMeltingType())
