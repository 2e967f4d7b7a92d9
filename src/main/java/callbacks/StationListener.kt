/*
 * Implemented by the host activity; RadioFragment hands each tapped station through it.
 */
package callbacks

import models.Station

interface StationListener {
  fun onStationSelected(station: Station)
}
