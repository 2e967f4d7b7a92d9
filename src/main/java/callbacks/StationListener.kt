package callbacks

import models.Station

interface StationListener {
  fun onStationSelected(modelStation: Station)
}
