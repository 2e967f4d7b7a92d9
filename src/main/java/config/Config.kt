package config

object Config {
  // Turns both radio entry points on: the drawer item and the toolbar menu.
  var enabled = true
}
